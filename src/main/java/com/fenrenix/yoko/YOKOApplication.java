/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko;
import android.app.Application;
public class YOKOApplication extends Application { public static YOKOApplication getInstance() { throw new UnsupportedOperationException("skeleton"); } public int getVersionCode() { throw new UnsupportedOperationException("skeleton"); } public String getVersionName() { throw new UnsupportedOperationException("skeleton"); } }
