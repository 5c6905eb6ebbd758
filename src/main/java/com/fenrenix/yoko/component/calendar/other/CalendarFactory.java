/*
 * Maps calendar names to drawable icon resources and turns calendar entries into CalendarInfo
 * records that hold a decoded Bitmap, two flags and the name. A name found in bitmapMap gets its
 * own icon, and any other name falls back to the NORMAL icon. The first flag is true when the name
 * has no mapped icon, and the second is true when the name is not one of the four base calendars.
 * The constructor builds the map and the base list once, and both getCalendarBitmapInfo overloads
 * read them.
 */
package com.fenrenix.yoko.component.calendar.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.database.module.CalendarEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 定义了日历的各种类别和对应的图标资源
 */



public class CalendarFactory {

    public static final String MAIN_CALENDAR = "主日历本";
    public static final String DEAD_LINE = "Deadline";
    public static final String MESSAGE = "短消息";
    public static final String SUBSCRIPTION = "订阅号";
    public static final String NORMAL = "normal";
    public static final String ADD_CALENDAR = "新建";
    public static final String GMAIL="Gmail";
    public static final String TEAMBITION="Teambition";
    /**
     * Holds drawable resource ids keyed by calendar name, not bitmaps; the Bitmap is decoded again
     * on every lookup.
     */
    private HashMap<String, Integer> bitmapMap;
    private Context context;
    /**
     * Names in this list produce canDeleted false; any other name, mapped or not, produces true.
     */
    private ArrayList<String> baseCalendar;

    public CalendarFactory(Context context) {
        this.context = context;
        // Both lookups read bitmapMap and baseCalendar, so initMap must run before either is used.
        initMap();
    }
    /**
     * 初始化图标
     */
    private void initMap() {
        bitmapMap = new HashMap<>();
        bitmapMap.put(MAIN_CALENDAR, R.drawable.calendar_icon_main);
        bitmapMap.put(DEAD_LINE, R.drawable.calendar_icon_deadline);
        bitmapMap.put(MESSAGE, R.drawable.calendar_icon_message);
        bitmapMap.put(SUBSCRIPTION, R.drawable.calendar_icon_subscription);
        bitmapMap.put(GMAIL,R.drawable.calendar_icon_gmail);
        bitmapMap.put(TEAMBITION,R.drawable.calendar_icon_teambition);
        // The NORMAL entry is the fallback for every unmapped name, because the lookups call
        // bitmapMap.get(NORMAL) directly.
        bitmapMap.put(NORMAL, R.drawable.calendar_icon_normal);
        bitmapMap.put(ADD_CALENDAR, R.drawable.calendar_icon_add);
        // GMAIL, TEAMBITION, NORMAL and ADD_CALENDAR have icons but are left out of this list, so
        // they count as deletable.
        baseCalendar = new ArrayList<>();
        baseCalendar.add(MAIN_CALENDAR);
        baseCalendar.add(DEAD_LINE);
        baseCalendar.add(MESSAGE);
        baseCalendar.add(SUBSCRIPTION);
    }

    /**
     * 把所有的日历本应该对应的资源找到
     *
     * @param calendars 所有的日历本列表
     * @return 返回带有图标资源的列表
     */
    public ArrayList<CalendarInfo> getCalendarBitmapInfo(ArrayList<CalendarEntry> calendars) {
        // The output has one entry per input entry, in the same order.
        ArrayList<CalendarInfo> listBitmap = new ArrayList<>(calendars.size());
        for (int i = 0; i < calendars.size(); i++) {
            Bitmap bitmap;
            CalendarEntry calendarEntry = calendars.get(i);
            if (bitmapMap.containsKey(calendarEntry.getSummary())) {
                // Each call decodes a fresh Bitmap from resources, even for repeated names.
                bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapMap.get(calendarEntry.getSummary()));
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapMap.get(NORMAL));
            }
            // Example: "Gmail" gives the gmail icon with isSelfCreated false and canDeleted true;
            // "Work" gives the normal icon with both flags true; MAIN_CALENDAR gives the main icon
            // with both flags false.
            listBitmap.add(new CalendarInfo(bitmap, !bitmapMap.containsKey(calendarEntry.getSummary()), !baseCalendar.contains(calendarEntry.getSummary()), calendarEntry.getSummary()));
        }
        return listBitmap;
    }

    /**
     * 判断日历本名字是否有对应的图标
     *
     * @param title 日历本名字
     */
    public boolean isSelfCreated(String title) {
        // Returns true for any mapped name, including NORMAL and ADD_CALENDAR, which is the
        // opposite of CalendarInfo's isSelfCreated flag for the same name.
        return bitmapMap.containsKey(title);
    }

    /**
     * 获得每个日历单个的图标
     *
     * @param calendarEntry 获得单个日历本的图标资源
     * @return 元组
     */
    public CalendarInfo getCalendarBitmapInfo(CalendarEntry calendarEntry) {
        Bitmap bitmap;
        if (bitmapMap.containsKey(calendarEntry.getSummary())) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapMap.get(calendarEntry.getSummary()));
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapMap.get(NORMAL));
        }
        // Applies the same icon and flag rules as the list overload, but to one entry.
        return new CalendarInfo(bitmap, !bitmapMap.containsKey(calendarEntry.getSummary()), !baseCalendar.contains(calendarEntry.getSummary()), calendarEntry.getSummary());
    }

    /**
     * 定义了日历带有的标签的图片资源还有是不是自己创建的还有是否可以删除
     */
    public static class CalendarInfo {
        Bitmap calendarBitmap;
        /**
         * True when the calendar's name has no entry in bitmapMap.
         */
        boolean isSelfCreated;
        /**
         * True when the calendar's name is not one of the base calendars.
         */
        boolean canDeleted;
        String title;

        public CalendarInfo(Bitmap calendarBitmap, boolean isSelfCreated, boolean canDeleted, String title) {
            this.calendarBitmap = calendarBitmap;
            this.isSelfCreated = isSelfCreated;
            this.canDeleted = canDeleted;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Bitmap getCalendarBitmap() {
            return calendarBitmap;
        }

        public void setCalendarBitmap(Bitmap calendarBitmap) {
            this.calendarBitmap = calendarBitmap;
        }

        public boolean isSelfCreated() {
            return isSelfCreated;
        }

        public void setIsSelfCreated(boolean isSelfCreated) {
            this.isSelfCreated = isSelfCreated;
        }

        public boolean isCanDeleted() {
            return canDeleted;
        }

        public void setCanDeleted(boolean canDeleted) {
            this.canDeleted = canDeleted;
        }
    }
}
