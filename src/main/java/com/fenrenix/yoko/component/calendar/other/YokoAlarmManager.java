/*
 * Turns calendar events into broadcast alarms and cancels them again. addEventAlarm and
 * addDayEventsAlarm both go through setAlarmForEvent; addDayEventsAlarm does so for each of the
 * day's events on a supplied executor. setAlarmForEvent picks reminder offsets from a bitmask and
 * schedules one one-shot wake-up alarm per offset. updateEventAlarm cancels the old event's alarms
 * before adding the new event's. PendingIntents are never stored; deletion rebuilds them from the
 * event, and the instance holds only the context, the AlarmManager and a date format for logging.
 */
package com.fenrenix.yoko.component.calendar.other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.general.IDateChangeRegister;
import com.fenrenix.yoko.tools.CalendarTools;
import com.fenrenix.yoko.tools.EventTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.ExecutorService;

/**
 * Schedules and cancels event reminders through AlarmManager. Each alarm is a broadcast with
 * action EVENT_INTENT_ACTION and request code (int)(localId + alarmTime). PendingIntent matching
 * ignores extras, so cancelling works only when deleteAlarm recomputes the same alarmTime as
 * setAlarmForEvent.
 */
public class YokoAlarmManager implements IDateChangeRegister{

    /**
     * Alarms are matched on this action, so the cancel path must build its Intent with the same
     * string.
     */
    public static final String EVENT_INTENT_ACTION = "ACTION_EVENT_ALARM";
    /**
     * REMIND_TIME carries the alarm's fire time in ms and EVENT_ALARM carries the Event itself.
     */
    public static final String REMIND_TIME = "start_time";
    public static final String EVENT_ALARM = "EVENT_ALARM";

    private AlarmManager mAlarmManager;
    private static final int REQUEST_CODE = 0;
    private Context mContext;
    /**
     * Used only to format times in the log lines.
     */
    SimpleDateFormat format = new SimpleDateFormat("yy年MM月dd日HH时mm分ss秒");

    public static YokoAlarmManager newInstance(Context c){
        return new YokoAlarmManager(c);
    }

    /**
     * Private, so instances come from newInstance.
     */
    private YokoAlarmManager(Context c){
        mContext = c;
        mAlarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
    }

    public void addDayEventsAlarm(ExecutorService executorService){
        // A null executor schedules nothing; otherwise the query and the scheduling run off the
        // calling thread.
        if(executorService != null){
            executorService.submit(new Runnable() {
                @Override public void run() {
                    Calendar todayCalendar = Calendar.getInstance();
                    // The current time is passed as the day to query.
                    ArrayList<Event> events = CalendarPresenter.getInstance().getDayEvent(todayCalendar.getTimeInMillis(), 0);
                    for(int i = 0; i < events.size(); i ++){
                        setAlarmForEvent(events.get(i));
                    }
                }
            });
        }
    }

    public void addEventAlarm(Event event){
        setAlarmForEvent(event);
    }

    public void updateEventAlarm(Event beforeEvent, Event afterEvent){
        // Deleting first, with the old event's times, rebuilds its old request codes; deleting
        // after adding could cancel a new alarm that happened to get the same code.
        deleteAlarm(beforeEvent);
        addEventAlarm(afterEvent);
    }


    public void deleteAlarm(Event event){
        // Whole-day events use their end time as the reference, so they still qualify until they
        // end; timed events use their start.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(event.getIsWholeDayEvent() ? event.getTimeEnd() : event.getTimeBegin());
        // Events whose reference time has passed are skipped entirely.
        if(calendar.getTimeInMillis() >= System.currentTimeMillis()) {
            Intent mIntent = new Intent(EVENT_INTENT_ACTION);
            for (int j = 0; j < EventTool.REMINDER_TIME_LONG.size(); j++) {
                // getReminders is a bitmask over REMINDER_TIME_LONG: bit j set means a reminder
                // that many ms before the event start, e.g. "5" enables indices 0 and 2. Whole-day
                // events skip the parse and match every index.
                if (event.getIsWholeDayEvent() || (((Integer.parseInt(event.getReminders()) >> j) & 1) != 0
                        && calendar.getTimeInMillis() - EventTool.REMINDER_TIME_LONG.get(j) >= System.currentTimeMillis())) {
                    long alarmTime = 0;
                    if (event.getIsWholeDayEvent()) {
                        // 全天事件在当天 8 点提醒
                        if(System.currentTimeMillis() > CalendarTools.getStartOfDayMillis(event.getTimeBegin().getTime())+ 28800000){
                            continue;
                        }
                        alarmTime = CalendarTools.getStartOfDayMillis(event.getTimeBegin().getTime()) + 28800000;
                    } else {
                        // For example, a 10:00 start with an offset of 300000 ms gives an alarm at
                        // 09:55.
                        alarmTime = calendar.getTimeInMillis() - EventTool.REMINDER_TIME_LONG.get(j);
                    }
                    System.out.println("delete alarm--" + event.getSummary() + "----" + format.format(new Date(alarmTime)));
                    // The cast keeps only the low 32 bits of the long sum, so the code can be
                    // reproduced only from the same localId and alarmTime used when scheduling.
                    PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, (int) (event.getLocalId() + alarmTime), mIntent, PendingIntent.FLAG_ONE_SHOT);
                    mAlarmManager.cancel(mPendingIntent);
                }
            }
        }
    }

    private void setAlarmForEvent(Event event){
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(event.getIsWholeDayEvent() ? event.getTimeEnd() : event.getTimeBegin());
        // Events that have already begun (whole-day ones: ended) get no alarm. Unlike deleteAlarm,
        // the reminders string is parsed even for whole-day events, so a non-numeric value throws.
        if(calendar.getTimeInMillis() >= System.currentTimeMillis()) {
            int reminders = Integer.parseInt(event.getReminders());
            for(int j = 0; j < EventTool.REMINDER_TIME_LONG.size(); j ++){
                // A timed reminder is set only when its bit is on and its fire time lies from now
                // up to CalendarTools.getEndOfDayMillis of now; reminders past that bound are not
                // scheduled by this call. deleteAlarm has no such upper bound.
                if (event.getIsWholeDayEvent() || (((reminders >> j) & 1) != 0 && calendar.getTimeInMillis()- EventTool.REMINDER_TIME_LONG.get(j) >= System.currentTimeMillis() && calendar.getTimeInMillis()- EventTool.REMINDER_TIME_LONG.get(j) <= CalendarTools.getEndOfDayMillis(System.currentTimeMillis()))){
                    Intent mIntent = new Intent(EVENT_INTENT_ACTION);
                    // The Event travels as an extra for the receiver and plays no part in
                    // PendingIntent matching.
                    mIntent.putExtra(EVENT_ALARM,event);
                    long alarmTime = 0;
                    if (event.getIsWholeDayEvent()) {
                        // 全天事件在当天 8 点提醒
                        if(System.currentTimeMillis() > CalendarTools.getStartOfDayMillis(event.getTimeBegin().getTime()) + 28800000){
                            continue;
                        }
                        // For a whole-day event every index passes the condition and yields this
                        // same alarmTime, and hence the same request code.
                        alarmTime = CalendarTools.getStartOfDayMillis(event.getTimeBegin().getTime()) + 28800000;
                    } else {
                        alarmTime = calendar.getTimeInMillis() - EventTool.REMINDER_TIME_LONG.get(j);
                    }
                    mIntent.putExtra(REMIND_TIME, alarmTime);
                    PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, (int) (event.getLocalId() + alarmTime), mIntent, PendingIntent.FLAG_ONE_SHOT);
                    // RTC_WAKEUP fires at the wall-clock alarmTime and wakes the device if it is
                    // asleep.
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime,	mPendingIntent);
                    System.out.println("add alarm--" + event.getSummary() + "----" + format.format(new Date(alarmTime)));
                }
            }
        }
    }


    @Override public void onDateChanged() {

    }
}
