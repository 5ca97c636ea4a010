// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share target. Nothing can be shared
// here, so share() reports onCancel to the listener at once and never onComplete.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

    /** ShareSDK's action code for a share. */
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null) {
            listener.onCancel(this, ACTION_SHARE);
        }
    }

    /** What to share; the stand-in shares nothing, so the values are not kept. */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setComment(String comment) {
        }

        public void setUrl(String url) {
        }

        public void setShareType(int shareType) {
        }
    }
}
