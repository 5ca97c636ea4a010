// Stand-in for the GalleryFinal photo picker (package cn.finalteam.galleryfinal): there is no photo
// gallery here, so opening it hands back no photos (onHanlderFailure) and picks nothing.
// setPhotosForTest exists for tests only: it makes the next opening hand back the given files.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class GalleryFinal {

    private static List<String> photosForTest;

    /** For tests only: the next openGalleryMuti picks these file paths (once). */
    public static void setPhotosForTest(List<String> paths) {
        photosForTest = paths;
    }

    /**
     * init keeps nothing here, unlike GalleryFinal, which stores the config.
     */
    public static void init(CoreConfig config) {
    }

    /**
     * maxSize is ignored here; GalleryFinal caps a pick at maxSize.
     */
    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        List<String> paths = photosForTest;
        photosForTest = null;
        if (paths != null && callback != null) {
            List<PhotoInfo> picked = new ArrayList<>();
            for (String path : paths) {
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoPath(path);
                picked.add(photo);
            }
            callback.onHanlderSuccess(requestCode, picked);
        } else if (callback != null) {
            callback.onHanlderFailure(requestCode, "无法打开相册");
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
