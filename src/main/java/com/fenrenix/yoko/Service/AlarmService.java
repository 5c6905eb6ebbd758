/*
 * For each intent it handles, schedules a repeating wake-up alarm that broadcasts an intent with
 * the action "test" every hour, starting one hour from now.
 */
package com.fenrenix.yoko.Service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;

public class AlarmService extends IntentService {

    /**
    *   日历Event闹钟启动以及Event的提醒时间
    * */
    public static final String EVENT_INTENT_ACTION = "ACTION_EVENT_ALARM";
    public static final String EVENT_ALARM = "EVENT_ALARM";
    public static final String REMIND_TIME = "remind_time";

    public AlarmService() {
        // The name given here labels the worker thread that runs onHandleIntent.
        super("mwg");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // 定时唤醒服务
        Intent wakeIntent = new Intent("test");
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // each handled intent replaces the earlier repeating alarm instead of adding another one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,0,wakeIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        //设置每个小时唤醒接收器：注意：这里是静态配置！！！所有时间的间隔都是1h
        mAlarmManager.setRepeating (
                AlarmManager.RTC_WAKEUP,                            // AlarmManager.RTC_WAKEUP: 即便休眠了也要被唤醒
                System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,                    // 从什么时候开始，参考现在时间
                AlarmManager.INTERVAL_HOUR,                       // 间隔的时间
                pendingIntent);     // 指令动作
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
