/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import java.util.Calendar;
public class ChineseCalendar { public ChineseCalendar(Calendar c) { } public int get(int f) { throw new UnsupportedOperationException("skeleton"); } public String getChinese(int f) { throw new UnsupportedOperationException("skeleton"); } }
