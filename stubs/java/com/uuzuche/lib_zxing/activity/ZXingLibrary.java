// Stand-in for the QR scanning library (com.uuzuche.lib_zxing.activity.ZXingLibrary): the display
// setup is a no-op.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
