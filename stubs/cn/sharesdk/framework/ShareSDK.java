/*
 * Stand-in for the sign-in SDK's entry point (see Platform): there is nothing to start or stop;
 * getPlatform hands out the three platforms LoginActivity knows.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static void initSDK(Context context) { }

    public static void stopSDK(Context context) { }

    /** A platform by its NAME, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        switch (name) {
            case QQ.NAME: return new QQ();
            case Wechat.NAME: return new Wechat();
            case SinaWeibo.NAME: return new SinaWeibo();
            default: return null;
        }
    }
}
