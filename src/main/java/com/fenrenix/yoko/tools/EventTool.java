package com.fenrenix.yoko.tools;

import com.fenrenix.yoko.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Event types (0 family, 1 work, 2 sport, 3 study, 4 other) and reminder choices.
 */
public class EventTool {
    public static final Integer TypeOneL = 0, TypeTwoL = 1, TypeThreeL = 2, TypeFourL = 3, TypeFiveL = 4;
    public static final Integer DefaultTypeLong = TypeFiveL;

    /**
     * Bit j of an event's reminders mask selects entry j of both lists: a label, and the lead
     * time in ms before the event's start.
     */
    public static final List<String> REMINDER_TYPE = Collections.unmodifiableList(Arrays.asList(
            "准时", "5分钟前", "15分钟前", "30分钟前", "1小时前", "3小时前", "1天前", "3天前", "1周前", "3周前"));
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;
    public static final List<Long> REMINDER_TIME_LONG = Collections.unmodifiableList(Arrays.asList(
            0L, 5 * MINUTE, 15 * MINUTE, 30 * MINUTE, HOUR, 3 * HOUR, DAY, 3 * DAY, WEEK, 3 * WEEK));

    private static final int[] TYPE_COLORS = {R.color.TypeOne, R.color.TypeTwo, R.color.TypeThree,
            R.color.TypeFour, R.color.TypeFive};
    private static final int[] TYPE_NAMES = {R.string.type_family, R.string.type_work, R.string.type_sport,
            R.string.type_study, R.string.type_other};
    private static final EventTool tool = new EventTool();

    public static EventTool getTool() {
        return tool;
    }

    private static int typeIndex(int type) {
        return type >= 0 && type < TYPE_COLORS.length ? type : DefaultTypeLong;
    }

    /**
     * Color resource of the type.
     */
    public int getTypeColorFromLong(int type) {
        return TYPE_COLORS[typeIndex(type)];
    }

    /**
     * String resource of the type's name.
     */
    public int getTypeNameFromInt(int type) {
        return TYPE_NAMES[typeIndex(type)];
    }
}
