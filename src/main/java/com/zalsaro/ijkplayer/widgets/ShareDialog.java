/*
 * Shows a dialog with a screenshot bitmap, a cancel button and a share button, in an untitled,
 * dimmed window with a transparent background and a custom animation. Callers set the bitmap,
 * listeners and share-text flag before the view is created, because onCreateView reads them only
 * once. Sharing hands the bitmap to the click listener and then dismisses, and every way of
 * closing notifies the dismiss listener.
 */
package com.zalsaro.ijkplayer.widgets;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.R;

public class ShareDialog extends DialogFragment {
    private Bitmap                   bitmap;
    /**
     * Read only in onCreateView; when false the share button keeps the text from its layout.
     */
    private boolean                  shareTextEnabled = false;
    private OnDialogClickListener    clickListener;
    private OnDialogDismissListener  dismissListener;

    public void setBitmap(Bitmap bitmap)                 { this.bitmap = bitmap; }
    public void setClickListener(OnDialogClickListener clickListener) { this.clickListener = clickListener; }
    public void setDismissListener(OnDialogDismissListener listener) { this.dismissListener = listener; }
    /** 设置是否需要分享文字 */
    public void setShareTextEnabled(boolean shareTextEnabled) { this.shareTextEnabled = shareTextEnabled; }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != dismissListener) dismissListener.onDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != dismissListener) dismissListener.onDismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 去title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before the view is returned, since window features must
        // be set before content is added.
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); // 背景变暗
        window.setWindowAnimations(R.style.AnimateDialog);           // 动画效果
        window.setBackgroundDrawable(new ColorDrawable(0));          // 背景透明

        View view = inflater.inflate(R.layout.dialog_share, container);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_screenshot_photo);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Sizes the image to 70% of the screen in each dimension; on a 1080 x 1920 screen that
        // gives 756 x 1344 pixels, with integer division dropping any remainder.
        params.width = getResources().getDisplayMetrics().widthPixels * 7 / 10;
        params.height = getResources().getDisplayMetrics().heightPixels * 7 / 10;
        imageView.setLayoutParams(params);
        // Without a bitmap the image view keeps whatever the layout supplies.
        if (null != bitmap) imageView.setImageBitmap(bitmap);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView shareText = (TextView) view.findViewById(R.id.btn_share);
        if (shareTextEnabled) shareText.setText("分享");

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uri is always null here, and the listener runs before dismiss(), so onShare
                // comes before onDismiss.
                if (null != clickListener) clickListener.onShare(bitmap, null);
                dismiss();
            }
        });
        return view;
    }

    public interface OnDialogClickListener {
        void onShare(Bitmap bitmap, Uri uri);
    }
    public interface OnDialogDismissListener {
        void onDismiss();
    }
}
