/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.BoardReceiver;
import android.content.*;
public class AlarmReceiver extends BroadcastReceiver { public void onReceive(Context c, Intent i) { } }
