/*
 * AlertDialog made by a Builder, whose body is a single padded TextView instead of the stock
 * message area. The Builder stores the message, gravity, cancelability and up to two buttons.
 * create builds a new dialog from these values on every call, so one builder can make several
 * dialogs. A button whose text was never set is left off.
 */
package com.norlano.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.norlano.util.Utils;

/**
 * Message dialog with a positive and a negative button. A button given a null listener only
 * dismisses the dialog.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so dialogs come from Builder.create or a subclass.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private CharSequence message;
        private int gravity = Gravity.START;
        private boolean cancelable = true;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int messageRes) {
            // getText keeps any styling in the string resource.
            this.message = context.getText(messageRes);
            return this;
        }

        /** Gravity of the message text. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            // The resource is turned into a string now, when the button is set, not in create.
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            TextView messageView = new TextView(context);
            int padding = Utils.dpToPx(context, 20);
            // The bottom gets half the padding, e.g. 20 dp on three sides and 10 dp below, above
            // the buttons.
            messageView.setPadding(padding, padding, padding, padding / 2);
            messageView.setTextSize(16);
            messageView.setGravity(gravity);
            messageView.setText(message);
            dialog.setView(messageView);
            // A null text leaves the button off even when a listener was given.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
