/*
 * Started service that schedules reminder alarms for today's upcoming events. Each start spawns a
 * thread that loads the day's events from CalendarPresenter and skips events whose start time has
 * passed. For each bit set in an event's reminder mask, it sets a one-shot RTC_WAKEUP alarm that
 * broadcasts the event to AlarmReceiver at its start minus the matching lead time. Binding returns
 * a Binder that hands back the service instance.
 */
package com.fenrenix.yoko.Service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.fenrenix.yoko.BoardReceiver.AlarmReceiver;
import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.EventTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class EventAlarmService extends Service {

    public static final int EVENT_ALARM_CALL = 0;
    public static final String EVENT_INTENT_ACTION = "ACTION_EVENT_ALARM";
    public static final String EVENT_ALARM = "EVENT_ALARM";
    public static final String REMIND_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String SUMMARY = "summary" ;
    public static final String LOCATION = "location";
    public static final String LOCAL_ID = "local_id";

    private AlarmManager mAlarmManager;
    private EventAlarmService.EventAlarmBind mEventAlarmBind;

    @Override
    public void onCreate() {
        super.onCreate();
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mEventAlarmBind = new EventAlarmService.EventAlarmBind();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The provider query and the scheduling run off the main thread; onStartCommand returns at
        // once.
        new Thread(new Runnable() {
            @TargetApi(23)
            @Override
            public void run() {

                Calendar calendar = new GregorianCalendar();                                                         // 本地当前时间
                ArrayList<Event> events = CalendarPresenter.getInstance().getDayEvent(calendar.getTimeInMillis(), 0L);  // 获得当天的事件


                for (int i = 0; i < events.size(); i++) {
                    calendar.setTime(events.get(i).getTimeBegin());                                            // 以事件开始时间为准
                    if(calendar.getTimeInMillis()>= System.currentTimeMillis()){
                        // getReminders holds a decimal bit mask in which bit j asks for the j-th
                        // lead time in EventTool.REMINDER_TIME_LONG; for example, 5 (binary 101)
                        // schedules entries 0 and 2. A null or non-numeric value throws and ends
                        // the thread.
                        int reminder = Integer.parseInt(events.get(i).getReminders());                             // 获取事件的“reminder”属性
                        for(int j = 0; j < EventTool.REMINDER_TIME_LONG.size(); j++){                              // 判断提醒方式
                            if(((reminder >> j) & 0x01) != 0){
                                Intent mIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                                mIntent.setAction(EVENT_INTENT_ACTION);                                             // 这个是往哪个广播传值
                                mIntent.putExtra(EVENT_ALARM,events.get(i));

                                // The event id and reminder index categories make each intent
                                // distinct under Intent.filterEquals, so with the shared request
                                // code 0 each event and reminder pair gets its own PendingIntent
                                // rather than overwriting another.
                                mIntent.addCategory(""+events.get(i).getLocalId());                // categoty可以设置双重，用来在其他地方标示
                                mIntent.addCategory(""+j);                                         // j指的是进行的第几个提醒，方便在广播中进行一些操作，如删除

                                PendingIntent mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                                // The trigger time is the start minus the lead time; if that
                                // moment has already passed, AlarmManager delivers the alarm right
                                // away.
                                mAlarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis() - EventTool.REMINDER_TIME_LONG.get(j), mPendingIntent);

                            }

                        }
                    }
                }
            }
        }).start();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and schedules again; the intent, which may then be null, is not
        // read.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mEventAlarmBind;
    }

    public class EventAlarmBind extends Binder{
        public EventAlarmService getService() {
            return EventAlarmService.this;
        }
    }


}
