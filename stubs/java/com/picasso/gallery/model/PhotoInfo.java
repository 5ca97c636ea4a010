// Stand-in for the GalleryFinal photo picker's picked photo (com.picasso.gallery.model.PhotoInfo).
package com.picasso.gallery.model;

public class PhotoInfo {

    private String photoPath;

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
