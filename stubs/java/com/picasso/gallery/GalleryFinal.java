// Stand-in for the GalleryFinal photo picker (package com.picasso.gallery): there is no photo
// gallery here, so opening it hands back no photos (onHanlderFailure) and picks nothing.
package com.picasso.gallery;

import com.picasso.gallery.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    public static void init(CoreConfig config) {
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        if (callback != null) {
            callback.onHanlderFailure(requestCode, "无法打开相册");
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
