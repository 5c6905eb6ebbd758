/*
 * Reads, edits and deletes events in the device calendar provider through one shared instance, and
 * turns provider rows into app Event objects. setContext must be called before any query or
 * change, because it stores the Context whose ContentResolver every method uses and registers the
 * observer on the events table. A week query runs the day query seven times, once per consecutive
 * day. When the provider reports a change, or a background edit finishes, the registered
 * IUpdatable is asked to refresh its events.
 */
package com.fenrenix.yoko.Presenter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.text.format.DateUtils;

import com.fenrenix.yoko.component.calendar.Interface.IUpdatable;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.tools.CalendarTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 从手机Calendar数据库中读取到Calednar内的events
 */
public class LocalCalendarPresenter {

    /**
     * Keys of the HashMap passed to modifyEvent; each maps to one events column, which is written
     * only when its value is non-null.
     */
    public static final int EventsTitle = 0;
    public static final int EventsStartTime = 1;
    public static final int EventsEndTime = 2;
    public static final int EventsLocation = 3;


    private static final String DEBUG_TAG = "LocalCalendarPresenter";

    private Context mContext;

    /**
     * Message code the observer posts, so the refresh runs on the handler's thread rather than
     * inside onChange.
     */
    private final int LOCAL_CHANGE = 1;

    /**
     * Built when the class loads, so the constructor has no Context yet and only creates the
     * handler and observer.
     */
    private static final LocalCalendarPresenter instance = new LocalCalendarPresenter();

    /**
     * Only one listener is kept: setting another replaces it, and null turns refresh callbacks
     * off.
     */
    private IUpdatable generalUpdateItem;
    private ContentObserver mObserver ;

    private LocalCalendarPresenter(){

        // Without an explicit Looper the handler binds to the Looper of the thread running this
        // constructor, which is the thread that first touches the class, so refreshEvent runs
        // there.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what){
                    case LOCAL_CHANGE:if(generalUpdateItem != null){
                        generalUpdateItem.refreshEvent();
                    }
                    break;
                }
                return false;
            }
        });
        mObserver = new ContentObserver(handler){
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                handler.sendEmptyMessage(LOCAL_CHANGE);             // 如果手机数据库的数据发生了变化，便进入主线程去更新界面
            }
        };
    }

    /**
     * 注册一个ContentObserver 监听映射数据库的变化
     */
    private void registerObserver(){
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        // Passing true also reports changes on child URIs, such as a single event's id URI.
        resolver.registerContentObserver(uri,true,mObserver);
    }

    /**
     * 取消注册ContentObserver
     */
    public void removeObserver(){
        // Needs mContext to be set already.
        ContentResolver resolver = mContext.getContentResolver();
        resolver.unregisterContentObserver(mObserver);
    }

    public static LocalCalendarPresenter getInstance(){
        return instance;
    }

    /**
     * 设置更新item
     * @param generalUpdateItem
     */
    public void setGeneralUpdateItem(IUpdatable generalUpdateItem){
        this.generalUpdateItem = generalUpdateItem;
    }

    /**
     * 赋值mContext
     */
    public void setContext(Context context){
        // Registration happens here rather than in the constructor because a ContentResolver is
        // only reachable once a Context exists.
        this.mContext = context;
        registerObserver();
    }

    /**
     * 获得一整周的日历数据
     * @param Year
     * @param Month
     * @param Week
     * @return
     */
    public ArrayList<Event>[] getLocalWeekEvent(int Year,int Month,int Week){
        // CalendarTools turns the year, month and week index into the week's first day, and seven
        // days are read from it.
        return getLocalWeekEvents(CalendarTools.getDateFromIndex(Year,Month,Week,0,true));
    }

    /**
     * 从手机Calendar 内逐条找出包含的EVENT 并将其放到一个ArrayList中返回
     * @param date
     * @return
     */
    public ArrayList<Event> getLocalDayEvents(Date date){
        // The window is the 24 hours after date's instant, not a calendar day; it matches the
        // local day only when date is local midnight.
        long startMillis = date.getTime();

        long endMillis = startMillis + DateUtils.DAY_IN_MILLIS;    // 注意时区问题
        ArrayList<Event> localDayEventArray = new ArrayList<>();

        ContentResolver contentResolver =  mContext.getContentResolver();   //获取ContentResolver

        // Instances URIs take the range as two path segments, begin then end in epoch
        // milliseconds, and list each occurrence of a recurring event as its own row.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();// 获取Instance
        ContentUris.appendId(builder,startMillis);
        ContentUris.appendId(builder,endMillis);

        // A null projection returns all columns, which the column lookups below rely on.
        Cursor cursor = contentResolver.query(builder.build(),null,null,null,null);
        try {
            // A null cursor yields an empty list rather than an error.
            if(cursor == null){
                return localDayEventArray;
            }
            while (cursor.moveToNext()){
                String eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                String eventDTSTART = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.BEGIN));
                String eventDTEND = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.END));
                String eventLOCATION = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_LOCATION));
                // A null id, start, end, all-day flag or time zone makes a parse or call below
                // throw; the catch ends the loop and the rows collected so far are returned.
                String eventID = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
                String eventAllDay = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.ALL_DAY));
                String eventTimeZone = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_TIMEZONE));

                Event eventData = new Event();
                eventData.setSummary(eventTitle);
                eventData.setLocation(eventLOCATION);
                eventData.setLocalId(Long.valueOf(eventID));
                eventData.setIsWholeDayEvent(eventAllDay.contentEquals("1"));
                eventData.setIsLocalEvent(true);
                eventData.setTimezone(eventTimeZone);

                TimeZone timeZone = TimeZone.getDefault();
                TimeZone calendarTimeZone = TimeZone.getTimeZone(eventTimeZone);         // 根据Calendar存的时区，获得时间，以确定其在当天所在的时间

                // Shifts by the difference of the standard offsets, which leave out daylight
                // saving: with the device at UTC+8 and the event zone at UTC, stored minus
                // 28800000 plus 0 moves the instant 8 hours earlier. The Date then shows, in
                // device time, the clock time the event has in its own zone.
                long DTbegin = Long.valueOf(eventDTSTART) - timeZone.getRawOffset() + calendarTimeZone.getRawOffset();// 返回在正确的时区的记录
                long DTend = Long.valueOf(eventDTEND) - timeZone.getRawOffset() + calendarTimeZone.getRawOffset();
                Date dateBegin = new Date(DTbegin);
                Date dateEnd = new Date(DTend);

                eventData.setTimeBegin(dateBegin);
                eventData.setTimeEnd(dateEnd);

                // 只要是与当天有交点就行
                if((dateBegin.getTime() < (date.getTime() + DateUtils.DAY_IN_MILLIS)) && (dateEnd.getTime() > (date.getTime()))){
                    // An event is kept only if it overlaps [date, date + 1 day): it begins before
                    // the window ends and ends after it starts, so one ending exactly at date is
                    // dropped. The provider range used unshifted times, so this second check
                    // applies the shifted ones.
                    localDayEventArray.add(eventData);

                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return localDayEventArray;
    }

    /**
     * 删除Event
     * @param event
     */
    public void deleteEvent(Event event){
        // Uses the provider id that getLocalDayEvents stored. This runs on the calling thread,
        // unlike modifyEvent, and no listener is called directly; any refresh comes from the
        // content observer.
        long eventId = event.getLocalId();

        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,eventId);
        int deleteRows = contentResolver.delete(deleteUri,null,null);

    }

    /**
     * 获得一整周的数据
     * @param date
     * @return
     */
    public ArrayList<Event>[] getLocalWeekEvents(Date date){
        // Index 0 holds date itself and index i is i steps later, each step exactly
        // DateUtils.DAY_IN_MILLIS.
        ArrayList<Event> []localEventArray = new ArrayList[7];
        for (int i =0;i<7;i++){
            Date currentDate = new Date(date.getTime() + i * DateUtils.DAY_IN_MILLIS);
            localEventArray[i] = getLocalDayEvents(currentDate);
        }
        return localEventArray;
    }

    /**
     * 更改Event， 建一个Event内部类
     * @param EventID
     * @param updateValue
     */
    public void modifyEvent(long EventID, HashMap<Integer,String> updateValue){

        // The update runs off the calling thread, and the listener is refreshed in onPostExecute.
        LocalCalendarPresenter.ModifyEventTask modifyEventTask = new LocalCalendarPresenter.ModifyEventTask();
        modifyEventTask.setUpdateValue(updateValue);
        modifyEventTask.execute(EventID);
    }

    /**
     * An inner, non-static class, so it can reach mContext and generalUpdateItem of the shared
     * instance.
     */
    class ModifyEventTask extends AsyncTask<Long,Object,Boolean>{

        HashMap<Integer,String> updateValue;
        public void setUpdateValue(HashMap<Integer,String> updateValue){
            this.updateValue = updateValue;
        }

        @Override
        protected Boolean doInBackground(Long... longs) {
            if (updateValue == null){
                return false;
            }else{
                ContentValues values = new ContentValues();
                // Values go into the provider as the exact strings given; an empty map still
                // reaches update with no columns.
                if(updateValue.get(EventsTitle) != null){
                    values.put(CalendarContract.Events.TITLE,updateValue.get(EventsTitle));
                }
                if(updateValue.get(EventsStartTime) != null){
                    values.put(CalendarContract.Events.DTSTART,updateValue.get(EventsStartTime));
                }
                if(updateValue.get(EventsEndTime) != null){
                    values.put(CalendarContract.Events.DTEND,updateValue.get(EventsEndTime));
                }
                if(updateValue.get(EventsLocation) != null){
                    values.put(CalendarContract.Events.EVENT_LOCATION,updateValue.get(EventsLocation));
                }
                Uri updateUri;
                // Only the first id passed to execute is used.
                updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,longs[0]);
                ContentResolver cr = mContext.getContentResolver();
                int rows = cr.update(updateUri,values,null,null);
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean updated){
            // Runs on the main thread; this refresh comes in addition to any refresh the observer
            // triggers.
            if(updated){
                if(generalUpdateItem != null){
                    generalUpdateItem.refreshEvent();
                }
            }
        }

    }

}
