// Stand-in for the GalleryFinal photo picker's picked photo (cn.finalteam.galleryfinal.model.PhotoInfo).
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
