// Stand-in for ShareSDK (cn.sharesdk.wechat.moments.WechatMoments): the WeChat moments share target's name and parameters.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
