// Stand-in for the GalleryFinal photo picker's feature switches (cn.finalteam.galleryfinal.FunctionConfig);
// the stand-in shows no picker, so the switches are not kept.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {

        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setForceCrop(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
