// Stand-in for ShareSDK (cn.sharesdk.framework.Platform): a share target. Nothing can be shared
// here, so share() reports onCancel to the listener at once and never onComplete.
// completeNextShareForTest exists for tests only: it makes the next share() report onComplete.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    /** ShareSDK's action code for a share. */
    private static final int ACTION_SHARE = 9;

    private static boolean completeNextShare;

    private PlatformActionListener listener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next share() of any platform reports onComplete (once). */
    public static void completeNextShareForTest() {
        completeNextShare = true;
    }

    public void share(ShareParams params) {
        boolean complete = completeNextShare;
        completeNextShare = false;
        // The listener runs on the calling thread before share() returns, while ShareSDK calls it
        // from a background thread.
        if (listener != null && complete) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else if (listener != null) {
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
