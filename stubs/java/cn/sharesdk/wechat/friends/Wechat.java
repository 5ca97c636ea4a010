// Stand-in for ShareSDK (cn.sharesdk.wechat.friends.Wechat): the WeChat friends share target's name and parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
