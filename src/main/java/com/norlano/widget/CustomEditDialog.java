/*
 * A Builder makes a text-input AlertDialog: the EditText is filled with the builder's text and the
 * cursor is put at its end. OK passes the current content to the listener, and Cancel only closes
 * the dialog.
 */
package com.norlano.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norlano.util.Utils;

/**
 * Dialog with one text box; OK hands the entered text to the listener.
 */
public class CustomEditDialog extends AlertDialog {

    protected CustomEditDialog(Context context) {
        super(context);
    }

    public static class Builder {

        public interface EditDialogListener {
            void onConfirm(String value);
        }

        private Activity activity;
        private String text;
        private EditDialogListener listener;

        /**
         * text may be null, which gives an empty box.
         */
        public Builder(Activity activity, String text) {
            this.activity = activity;
            this.text = text;
        }

        public Builder setListener(EditDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomEditDialog create() {
            CustomEditDialog dialog = new CustomEditDialog(activity);
            final EditText editText = new EditText(activity);
            editText.setSingleLine(true);
            editText.setText(text);
            // setSelection needs a real length; a null text leaves the cursor where it is.
            if (text != null) {
                editText.setSelection(text.length());
            }
            int padding = Utils.dpToPx(activity, 20);
            // Sets 20 dp of spacing left, top and right of the field and none below, above the
            // buttons.
            dialog.setView(editText, padding, padding, padding, 0);
            dialog.setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The listener is read when OK is tapped, not when create runs, so
                            // setListener still counts after create. The dialog closes after this
                            // call.
                            if (listener != null) {
                                listener.onConfirm(editText.getText().toString());
                            }
                        }
                    });
            // The cast picks the listener overload of setButton; a null listener makes the button
            // only close the dialog.
            dialog.setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                    (DialogInterface.OnClickListener) null);
            return dialog;
        }
    }
}
