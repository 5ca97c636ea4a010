// Stand-in for the GalleryFinal photo picker's Universal-Image-Loader adapter
// (com.picasso.gallery.UILImageLoader); the stand-in shows no picker, so it loads nothing.
package com.picasso.gallery;

public class UILImageLoader {
}
