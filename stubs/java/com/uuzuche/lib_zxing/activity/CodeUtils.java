// Stand-in for the QR scanning library's result callback holder (com.uuzuche.lib_zxing.activity.CodeUtils):
// only the callback interface the scanner screen implements.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
