// Stand-in for the GalleryFinal photo picker's Universal-Image-Loader adapter
// (cn.finalteam.galleryfinal.UILImageLoader); the stand-in shows no picker, so it loads nothing.
package cn.finalteam.galleryfinal;

public class UILImageLoader {
}
