// Stand-in for the GalleryFinal photo picker's look (com.picasso.gallery.ThemeConfig); the stand-in
// shows no picker, so it keeps no settings.
package com.picasso.gallery;

public class ThemeConfig {

    public static class Builder {

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
