// Stand-in for the GalleryFinal photo picker's setup (cn.finalteam.galleryfinal.CoreConfig); the stand-in
// shows no picker, so the settings are not kept.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    public static class Builder {

        public Builder(Context context, UILImageLoader imageLoader, ThemeConfig theme) {
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig();
        }
    }
}
