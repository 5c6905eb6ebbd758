/*
 * Turns an alarm broadcast that carries an Event into a notification that opens the event when
 * tapped. It reads the event and remind-time extras and derives one integer id from them. It
 * builds the body from the begin time, or a fixed whole-day label, plus the location. Non-local
 * events open in the app's event editor and local ones open in the system calendar's view. The
 * same id serves as both the PendingIntent request code and the notification id.
 */
package com.fenrenix.yoko.BoardReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;

import com.fenrenix.yoko.R;
import com.fenrenix.yoko.activity.NewEventActivity;
import com.fenrenix.yoko.component.calendar.other.YokoAlarmManager;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;

import java.io.Serializable;

/**
 * Receives the ACTION_EVENT_ALARM broadcasts set by YokoAlarmManager and EventAlarmService and
 * posts a reminder for the Event in the EVENT_ALARM extra. The notification id comes from the
 * event, the remind time and the intent's categories, so each alarm keeps its own notification.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable extra = intent.getSerializableExtra(YokoAlarmManager.EVENT_ALARM);
        // The instanceof test also rejects a missing extra (null), so a broadcast without an event
        // posts nothing.
        if (!(extra instanceof Event)) {
            return;
        }
        Event event = (Event) extra;
        // A missing remind time reads as 0 and still takes part in the id.
        long remindTime = intent.getLongExtra(YokoAlarmManager.REMIND_TIME, 0);
        // For example, local id 5, remind time 1000 and no categories hash the string
        // "5/1000/null". A second alarm for the same event at another time gets a different id and
        // its own notification, while a repeat of the same alarm replaces the earlier one.
        int id = (event.getLocalId() + "/" + remindTime + "/" + intent.getCategories()).hashCode();

        // A null whole-day flag counts as not whole-day, because only Boolean.TRUE matches. A
        // missing begin time also falls back to the whole-day label.
        String text = Boolean.TRUE.equals(event.getIsWholeDayEvent()) || event.getTimeBegin() == null
                ? "全天" : CalendarTools.getTimeOfDayFromDate(event.getTimeBegin());
        // The location is appended after two spaces, and only when it is non-empty.
        if (event.getLocation() != null && !event.getLocation().isEmpty()) {
            text += "  " + event.getLocation();
        }

        // Opens the event as CalendarActivity.openNewEvent(Event) does.
        Intent open;
        // Local events are rows of the system calendar provider, so they are opened by their row
        // URI. Other events are passed whole to the editor as a serialized extra.
        if (!event.isLocalEvent()) {
            open = new Intent(context, NewEventActivity.class);
            open.putExtra(NewEventActivity.INITDATA, NewEventActivity.EVENT_INITDATA);
            open.putExtra(NewEventActivity.DATA_EVENT_INITDATA, event);
        } else {
            open = new Intent(Intent.ACTION_VIEW)
                    .setData(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getLocalId()));
        }
        // Starting an activity from a receiver's context needs a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With FLAG_UPDATE_CURRENT, a PendingIntent that has the same id gets the newest event's
        // extras, and different ids keep separate intents. Auto-cancel removes the notification
        // when it is tapped.
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(event.getSummary())
                .setContentText(text)
                .setTicker(event.getSummary())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
