/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.framework;
import android.content.Context;
public class ShareSDK { public static void initSDK(Context c) { } public static void stopSDK(Context c) { } }
