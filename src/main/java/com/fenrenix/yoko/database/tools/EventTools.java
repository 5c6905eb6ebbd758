package com.fenrenix.yoko.database.tools;

import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Goal:
 * - To extract common function related to Events
 * to different tools
 */

public class EventTools {
    /**
     * Tag for log output; not read by the shown methods.
     */
    private static final String DEBUG_TAG = "EventTools";


    /**
     * Analyse list Events,
     * keep those which occur on the given day.
     */
    public static ArrayList<Event> filterByDay(RealmResults<Event> eventList, Calendar calendar){
        // Bounds of the given day, 00:00:00.000 to 23:59:59.999 in the default time zone. Both
        // ends are inclusive in the tests below.
        ArrayList<Event> result = new ArrayList<>();
        Calendar calendarBegin = new GregorianCalendar();
        calendarBegin.setTime(calendar.getTime());
        calendarBegin.set(Calendar.MILLISECOND,0);
        calendarBegin.set(Calendar.SECOND,0);
        calendarBegin.set(Calendar.MINUTE,0);
        calendarBegin.set(Calendar.HOUR_OF_DAY,0);
        Date dateBegin = new Date (calendarBegin.getTimeInMillis());
        Calendar calendarEnd = new GregorianCalendar();
        calendarEnd.setTime(calendar.getTime());
        calendarEnd.set(Calendar.MILLISECOND,999);
        calendarEnd.set(Calendar.SECOND,59);
        calendarEnd.set(Calendar.MINUTE,59);
        calendarEnd.set(Calendar.HOUR_OF_DAY,23);
        Date dateEnd = new Date (calendarEnd.getTimeInMillis());

        // Weekday and day of month are shift position flags
        int calendar_day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        int calendar_day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so Wednesday (4) gives bit 3 = 8. Day of month 31
        // gives bit 30. These are matched against the event's repeat value.
        long weekdayFlag = 1 << calendar_day_of_week-1;
        long dayOfMonthFlag = 1 << calendar_day_of_month-1;

        for(int i=0; i<eventList.size(); i++){
            Event event = eventList.get(i);
            // Non-repeating event: skip it unless its span overlaps the day. Repeating event: skip
            // the day if it falls before the repeat start or after the repeat end. A null repeat
            // end means open-ended.
            if(event.getRepeatDateStart() == null && (dateEnd.before(event.getTimeBegin())
                    || dateBegin.after(event.getTimeEnd()))) {
                continue;
            } else if(event.getRepeatDateStart() != null && dateEnd.before(event.getRepeatDateStart())
                    || event.getRepeatDateEnd() != null && dateBegin.after(event.getRepeatDateEnd())) {
                continue;
            }
            // A null frequency means no repeat rule, so the event is kept once it passes the range
            // checks.
            if(event.getRepeatFreq() == null){
                result.add(event);
                continue;
            }
            switch(event.getRepeatFreq()){
                // Whole days since the midnight of the repeat start, rounded so that a
                // daylight-saving hour does not count. 10 days later, interval 5 gives 10 % 5 = 0,
                // so it is kept. The interval must not be zero.
                case 0:
                    // Daily: if interval = 5, add event per 5 days
                    if(Math.round((calendarBegin.getTimeInMillis()
                            - CalendarTools.getStartOfDayMillis(event.getRepeatDateStart().getTime()))
                            /(1000*60*60*24.0)) % event.getRepeatInterval() == 0)
                        result.add(event);
                    break;
                case 1:
                    // Weekly: on every interval-th week
                    if((event.getRepeatValue() & weekdayFlag) !=0) {
                        // Move the repeat start to the same weekday in its own week, then count
                        // weeks (604800000 ms = 7 days) to the asked day, rounded so that the
                        // start's time of day or a daylight-saving hour does not count.
                        GregorianCalendar repeatStart = new GregorianCalendar();
                        repeatStart.setTime(event.getRepeatDateStart());
                        repeatStart.set(Calendar.DAY_OF_WEEK, calendar_day_of_week);
                        if(Math.round((calendarBegin.getTimeInMillis() - repeatStart.getTimeInMillis())
                                /(604800000.0)) % event.getRepeatInterval() == 0)
                            result.add(event);
                    }
                    break;
                case 2:
                    // Monthly: if interval = 1, add every month
                    if((event.getRepeatValue() & dayOfMonthFlag) != 0) {
                        // Months elapsed. Start March 2020, asked January 2021: 12 + (0 - 2) = 10,
                        // so interval 5 matches.
                        int calendar_year = calendar.get(Calendar.YEAR);
                        int calendar_month = calendar.get(Calendar.MONTH);
                        GregorianCalendar repeatStart = new GregorianCalendar();
                        repeatStart.setTime(event.getRepeatDateStart());
                        int repeat_start_year = repeatStart.get(Calendar.YEAR);
                        int repeat_start_month = repeatStart.get(Calendar.MONTH);
                        int repeatInterval = event.getRepeatInterval();
                        if(((calendar_year - repeat_start_year) * 12 + (calendar_month - repeat_start_month))
                                % repeatInterval == 0 )
                            result.add(event);
                    }
                    break;
                case 3:
                    // Yearly: same month and day as the event start
                    GregorianCalendar eventCalendar = new GregorianCalendar();
                    eventCalendar.setTime(event.getTimeBegin());
                    // This continue moves on to the next event, skipping the interval check.
                    if(eventCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
                            || eventCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH))
                        continue;
                    // Repeat every interval years
                    int repeatInterval = event.getRepeatInterval();
                    if(((calendar.get(Calendar.YEAR) - eventCalendar.get(Calendar.YEAR))
                            % repeatInterval) == 0)
                        result.add(event);
                    break;
            }
        }
        return result;
    }


    /**
     * Overload taking a Date
     */
    public static ArrayList<Event> filterByDay(RealmResults<Event> eventList, Date date){
        // Reuses the Calendar version; the time of day is cleared there.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return filterByDay(eventList, calendar);
    }

    /**
     * DAY STARTS FROM 1 TO 31
     */
    public static ArrayList<Event> filterByDay(RealmResults<Event> eventList, int year, int month, int day){
        // Month is zero-based, as in Calendar.set. The current time of day stays but is reset by
        // the Calendar version.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(year, month, day);
        return filterByDay(eventList, calendar);
    }
}
