/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
import java.util.List;
public class EventTool {
    public static Integer DefaultTypeLong = 4;
    public static Integer TypeOneL = 0, TypeTwoL = 1, TypeThreeL = 2, TypeFourL = 3, TypeFiveL = 4;
    public static List<Long> REMINDER_TIME_LONG;
    public static List<String> REMINDER_TYPE;
    public static EventTool getTool() { throw new UnsupportedOperationException("skeleton"); }
    public int getTypeColorFromLong(int t) { throw new UnsupportedOperationException("skeleton"); }
    public int getTypeNameFromInt(int t) { throw new UnsupportedOperationException("skeleton"); }
}
