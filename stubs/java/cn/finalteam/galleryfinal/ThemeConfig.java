// Stand-in for the GalleryFinal photo picker's look (cn.finalteam.galleryfinal.ThemeConfig); the stand-in
// shows no picker, so it keeps no settings.
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static class Builder {

        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
