/*
 * A Builder creates a title-less Dialog whose only content is an indeterminate spinner on a
 * transparent window background. The Builder holds only cancelability. A touch outside never
 * closes the dialog, whatever that setting is.
 */
package com.norlano.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Loading spinner shown over the screen while a page loads.
 */
public class CustomProgress extends Dialog {

    protected CustomProgress(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomProgress create() {
            CustomProgress dialog = new CustomProgress(context);
            // Must come before setContentView, since window features cannot be requested once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            Window window = dialog.getWindow();
            // The null check keeps create from failing when the dialog has no window.
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
