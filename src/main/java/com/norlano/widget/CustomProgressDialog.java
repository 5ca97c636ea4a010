/*
 * A Builder assembles a vertical layout of a message, a horizontal ProgressBar with a max of 100
 * and a percent label. It stores the bar and the label in the dialog and adds each button only
 * when its listener was given. Callers then call setProgress, which updates the bar and the label
 * together. Cancel is the negative button and the browser button is the positive one.
 */
package com.norlano.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlano.R;
import com.norlano.util.Utils;

/**
 * Dialog with a message, a percent bar and optional cancel / open-in-browser buttons.
 */
public class CustomProgressDialog extends AlertDialog {

    /**
     * Assigned only in Builder.create, so setProgress needs a dialog made by the builder.
     */
    private ProgressBar progressBar;
    private TextView percentView;

    protected CustomProgressDialog(Context context) {
        super(context);
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Values are not clamped here. The bar keeps them within 0 to 100, but the label shows the
        // raw number, e.g. 120 shows "120%".
        progressBar.setProgress(progress);
        percentView.setText(progress + "%");
    }

    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private View.OnClickListener cancelListener;
        private View.OnClickListener browserListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelClickListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setBrowserClickListener(View.OnClickListener listener) {
            this.browserListener = listener;
            return this;
        }

        public CustomProgressDialog create() {
            final CustomProgressDialog dialog = new CustomProgressDialog(context);
            int padding = Utils.dpToPx(context, 20);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding / 2);

            TextView messageView = new TextView(context);
            messageView.setTextSize(16);
            messageView.setText(message);
            layout.addView(messageView);

            // The horizontal style gives a bar that fills by value instead of a spinner.
            dialog.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // A max of 100 lets setProgress take percent values directly.
            dialog.progressBar.setMax(100);
            layout.addView(dialog.progressBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            dialog.percentView = new TextView(context);
            // Matches the bar's starting value until the first setProgress.
            dialog.percentView.setText("0%");
            layout.addView(dialog.percentView);
            dialog.setView(layout);

            addButton(dialog, BUTTON_NEGATIVE, android.R.string.cancel, cancelListener);
            addButton(dialog, BUTTON_POSITIVE, R.string.widget_progress_browser, browserListener);
            dialog.setCancelable(cancelable);
            // Runs after setCancelable. Setting true here also makes the dialog cancelable, so a
            // setCancelable(false) holds only if this is false too.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }

        /** A button only where a listener is set; the listener gets the button's view. */
        private void addButton(final CustomProgressDialog dialog, int button, int textRes,
                final View.OnClickListener listener) {
            // Without a listener the button is not added at all, so a dialog made with no
            // listeners has no buttons.
            if (listener != null) {
                dialog.setButton(button, context.getString(textRes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Passes the tapped Button view; AlertDialog still closes the dialog after
                        // the listener returns.
                        listener.onClick(dialog.getButton(which));
                    }
                });
            }
        }
    }
}
