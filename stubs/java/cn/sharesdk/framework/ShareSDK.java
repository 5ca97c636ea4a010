// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): no share host here; initSDK is a no-op and
// getPlatform hands out a Platform whose shares report "cancelled" (unless a test asked for completion,
// see Platform.completeNextShareForTest).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        // The name is ignored and every call makes a new Platform, unlike ShareSDK, which returns
        // the platform registered under that name.
        return new Platform();
    }
}
