/*
 * Sends calendar and event changes to the sync server, pulls the calendar list and checks the
 * newest app version, all as JSON requests on the shared VolleyManager queue. Each request takes
 * one APISyncListener as both its success and its error listener. That listener unwraps the server
 * envelope of result, msg and data, calls onSuccess with data or calls onError, and reports each
 * finished request to an optional APISyncTaskWatcher. A watcher shared by several listeners counts
 * their completions and calls onTasksFinish once the target count is reached, passing false if any
 * of them failed. The add and update methods send nothing unless the user is logged in.
 */
package com.fenrenix.yoko.network.API;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenrenix.yoko.Presenter.CalendarPresenter;
import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.network.netManger.VolleyManager;
import com.fenrenix.yoko.network.url.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步相关api
 */

public class APISync {
    /**
     * Serializes the calendar field by field into one JSON object and posts it; isAdd picks the
     * create or the update path. For example, an entry with id abc and isAdd false sends uuid abc
     * to the update path, while isAdd true omits uuid and posts to the create path.
     */
    public static void updateCalendarToService(CalendarEntry calendar,
                                                final APISyncListener listener, boolean isAdd) {
        // When not logged in, the method returns without sending, and neither callback nor watcher
        // is called, so a watcher that counts this request never reaches its target.
        if (UserInfo.getInstance().isLogin()) {
            JSONObject object = new JSONObject();
            try {
                String uuid = calendar.getId();
                // The uuid is sent only on update, and only if the entry already has one.
                if (uuid != null && !isAdd) {
                    object.put(CALENDARENTRY_UUID, uuid);
                }
                // On Android's org.json, put with a null value removes the key, so any getter that
                // returns null leaves that field out of the body.
                object.put(CALENDARENTRY_SUMMARY, calendar.getSummary());
                object.put(CALENDARENTRY_ETAG, calendar.getEtag());
                object.put(CALENDARENTRY_CREATETIME, calendar.getCreateTime());
                object.put(CALENDARENTRY_UPDATETIME, calendar.getUpdateTime());
                object.put(CALENDARENTRY_DESCRIPTION, calendar.getDescription());
                object.put(CALENDARENTRY_LOCATION, calendar.getLocation());
                object.put(CALENDARENTRY_TIMEZONE, calendar.getTimezone());
                object.put(CALENDARENTRY_SUMMARYOVERRIDE, calendar.getSummaryOverride());
                object.put(CALENDARENTRY_COLOR, calendar.getColor());
                object.put(CALENDARENTRY_HIDDEN, calendar.getHidden());
                object.put(CALENDARENTRY_SELECTED, calendar.getSelected());
                object.put(CALENDARENTRY_ACCESSROLE, calendar.getAccessRole());
                object.put(CALENDARENTRY_DEFAULTREMINDERS, calendar.getDefaultReminders());
                object.put(CALENDARENTRY_NOTIFICATIONSETTINGS, calendar.getNotificationSettings());
                object.put(CALENDARENTRY_ISPRIMARY, calendar.getPrimary());
                object.put(CALENDARENTRY_DELETED, calendar.getDeleted());
                object.put(CALENDARENTRY_VERSION, calendar.getVersion());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String url;
            if (isAdd) {
                url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/calendar")
                        .appendAccessToken()
                        .build();
            } else {
            /*更新日程列表*/
                url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/calendar/update")
                        .appendAccessToken()
                        .build();
            }
            // The same listener object receives both the parsed reply and any transport error.
            VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method
                    .POST, url, object, listener, listener));
        }
    }

    /**
     * Asks for the newest version with only the access token as a parameter in a GET without a
     * body; the reply reaches listener.onSuccess as the data object.
     */
    public static void getNewestAppVersion(final APISyncListener listener) {
        String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/version/check")
                .appendAccessToken()
                .build();
        VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method
                .GET, url, null, listener, listener));

    }

    /*向服务器推送事件的新增或更新*/
    public static void updateEventToService(Event event, final APISyncListener listener,
                                            boolean isAdd) {
        // The server calendar id comes from the local calendar that the event belongs to; without
        // one, the event is not sent.
        String calendarId = CalendarPresenter.getInstance().getCalendarByLocalId(event
                .getLocalCalendarId()).getCalendarId();
        // isLogin is checked after the calendar lookup, so the lookup runs even when logged out.
        if (calendarId != null && UserInfo.getInstance().isLogin()) {
            JSONObject object = new JSONObject();

            try {
                String uuid = event.getId();
                if (uuid != null && !isAdd) {
                    object.put(EVENT_UUID, uuid);
                }
                object.put(EVENT_SUMMARY, event.getSummary());
                object.put(EVENT_ETAG, event.getEtag());
                object.put(EVENT_CREATETIME, event.getCreateTime());
                object.put(EVENT_UPDATETIME, event.getUpdateTime());
                object.put(EVENT_DESCRIPTION, event.getDescription());
                object.put(EVENT_REMINDER, event.getReminders());
                object.put(EVENT_TYPE, event.getType());
                object.put(EVENT_LOCATION, event.getLocation());
                object.put(EVENT_ICALUID, event.getIcalUid());
                object.put(EVENT_STATUS, event.getStatus());
                object.put(EVENT_HTML, event.getHtmlLink());
                object.put(EVENT_TIMEZONE,event.getTimezone());
                object.put(EVENT_TRANSPARENCY, event.getTransparency());
                object.put(EVENT_VISIBILITY, event.getVisibility());
                object.put(EVENT_SEQUENCE, event.getSequence());
                object.put(EVENT_ANYONECANADDSELF, event.getAnyoneCanAddSelf());
                object.put(EVENT_GUESTCANINVITEOTHERS, event.getGuestCanInviteOthers());
                object.put(EVENT_GUESTCANMODIFY, event.getGuestCanModify());
                object.put(EVENT_GUESTCANSEEOTHERGUESTS, event.getGuestCanSeeOtherGuests());
                object.put(EVENT_PRIVATECOPY, event.getPrivateCopy());
                object.put(EVENT_LOCKED, event.getLocked());
                object.put(EVENT_PROPERTY, event.getProperty());
                // Repeat bounds are optional: a Date becomes epoch milliseconds, while null
                // removes the key, so the field is absent from the body.
                if (event.getRepeatDateStart() != null) {
                    object.put(EVENT_REPEAT_DATE_START,event.getRepeatDateStart().getTime());
                }
                else
                {
                    object.put(EVENT_REPEAT_DATE_START,null);
                }
                if (event.getRepeatDateEnd() != null) {
                    object.put(EVENT_REPEAT_DATE_END,event.getRepeatDateEnd().getTime());
                }
                else
                {
                    object.put(EVENT_REPEAT_DATE_END,null);
                }
                // Begin and end have no null check here, so every event passed in must carry both
                // times.
                object.put(EVENT_TIME_BEGIN, event.getTimeBegin().getTime());
                object.put(EVENT_TIME_END, event.getTimeEnd().getTime());
                object.put(EVENT_ISWHOLEDAYEVENT, event.getIsWholeDayEvent());
                object.put(EVENT_REPEATFREQ, event.getRepeatFreq());
                object.put(EVENT_REPEATINTERVAL,event.getRepeatInterval());
                object.put(EVENT_REPEATVALUE, event.getRepeatValue());
                object.put(EVENT_REPEATCOUNT, event.getRepeatCount());
                object.put(EVENT_REPEATEXDATE, event.getRepeatExDate());
                object.put(EVENT_REPEATRDATE, event.getRepeatRDate());
                object.put(EVENT_COLOR, event.getColor());
                object.put(EVENT_VERSION,event.getVersion());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            String url;
            // Only the create path carries the calendar id in the URL; an update goes to the same
            // path without it, with the uuid in the body instead.
            if (isAdd) {
                url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/event")
                        .appendCalendarId(calendarId)
                        .appendAccessToken()
                        .build();
            } else {
                url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/event")
                        .appendAccessToken()
                        .build();
            }
            // Success and failure of the post both land in the given listener, which updates any
            // watcher it holds.
            VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method
                    .POST, url, object, listener, listener));
        }
    }

    /**
     * @description 从服务端同步日历列表
     */
    public static void pullCalendarList(final APISyncListener listener) {
        // Both the sync token and the access token go into the query string; the GET carries no
        // body.
        String url = UrlBuilder.startUrlBuilder("https://server.sample-app.example/calendar/list")
                .appendSyncToken()
                .appendAccessToken()
                .build();
        VolleyManager.getInstance().getRequestQueue().add(new JsonObjectRequest(Request.Method
                .GET, url, null, listener, listener));

    }
    /*定义网络监听接口*/
    public static abstract class APISyncListener
            implements Response.Listener<JSONObject>,
            Response.ErrorListener {
        /**
         * Optional; when null, outcomes reach only onSuccess and onError.
         */
        private APISyncTaskWatcher mApiSyncTaskWatcher= null;
        public APISyncListener( )
        {

        }
        /**
         * Pass the watcher shared by all listeners of one batch so it can count their completions.
         */
        public APISyncListener( APISyncTaskWatcher apiSyncTaskWatcher)
        {
            mApiSyncTaskWatcher = apiSyncTaskWatcher;
        }
        @Override
        public void onResponse(JSONObject response) {

            Log.d("Tag","service response:"+response.toString());

            try {
                // A missing or null result counts as a failure: the watcher hears false first,
                // then onError runs.
                if (response.isNull("result")) {
                    if(mApiSyncTaskWatcher != null )
                    {
                        mApiSyncTaskWatcher.requestFinish(false);
                    }
                    onError();
                }
                else
                {
                    // getBoolean throws JSONException when result cannot be read as a boolean,
                    // which skips the watcher and goes straight to onError in the catch.
                    boolean isResponseSuccess = response.getBoolean("result");

                    if (isResponseSuccess) {
                        // A true result without data is also a failure, so onSuccess only ever
                        // sees a non-null data object.
                        if (response.isNull("data")) {
                            if(mApiSyncTaskWatcher != null )
                            {
                                mApiSyncTaskWatcher.requestFinish(false);
                            }
                            onError();
                        } else {
                            JSONObject receiveResponse = response.getJSONObject("data");
                            // onSuccess runs before the watcher is told, so a batch's
                            // onTasksFinish sees this request's data already handled; a
                            // JSONException from onSuccess skips the watcher and calls onError
                            // instead.
                            onSuccess(receiveResponse);

                            if(mApiSyncTaskWatcher != null )
                            {
                                mApiSyncTaskWatcher.requestFinish(true);
                            }
                        }
                    } else {
                        // A false result is reported to the watcher, logged with msg and then
                        // passed to onError.
                        if(mApiSyncTaskWatcher != null )
                        {
                            mApiSyncTaskWatcher.requestFinish(false);
                        }
                        // getString throws if msg is missing; the catch then calls onError once,
                        // and the onError on the next line is skipped.
                        Log.e("Tag","service error:"+response.getString("msg"));//在此查看错误
                        onError();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                 // Whether the watcher was told depends on where parsing failed: it is notified
                 // only if the failure came after its requestFinish call.
                 onError();
            }
        }

        public abstract void onSuccess(JSONObject response);

        /**
         * Does nothing by default; subclasses override it to react to any failure, whether it came
         * from the envelope, from parsing or from the network.
         */
        public void onError()
        {

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport failures such as timeouts or HTTP errors count as a finished, failed
            // request for the watcher.
            if(mApiSyncTaskWatcher != null )
            {
                mApiSyncTaskWatcher.requestFinish(false);
            }
            onError();
            Log.e("Tag","service request error:"+error.toString());
        }
    }
    //服务器json域
    public static final String CALENDARENTRY_CALENDARENTRY = "calendarEntry";

    //for calendar
    public static final String CALENDARENTRY_UUID = "uuid";
    /**
     * Field names in the calendar bodies built by updateCalendarToService.
     */
    public static final String CALENDARENTRY_CREATETIME = "createTime";
    public static final String CALENDARENTRY_UPDATETIME = "updateTime";
    public static final String CALENDARENTRY_SUMMARY = "summary";
    public static final String CALENDARENTRY_CALENDARID = "calendar_id";
    public static final String CALENDARENTRY_DESCRIPTION = "description";
    public static final String CALENDARENTRY_LOCATION = "location";
    public static final String CALENDARENTRY_TIMEZONE = "timezone";
    public static final String CALENDARENTRY_SUMMARYOVERRIDE = "summaryOverride";
    public static final String CALENDARENTRY_COLOR = "color";
    public static final String CALENDARENTRY_HIDDEN = "hidden";
    public static final String CALENDARENTRY_SELECTED = "selected";
    public static final String CALENDARENTRY_ACCESSROLE = "accessRole";
    public static final String CALENDARENTRY_DEFAULTREMINDERS = "defaultReminders";
    public static final String CALENDARENTRY_NOTIFICATIONSETTINGS = "notificationSettings";
    public static final String CALENDARENTRY_ISPRIMARY = "primary";
    public static final String CALENDARENTRY_DELETED = "deleted";//删除标记
    public static final String CALENDARENTRY_VERSION = "version";
    public static final String CALENDARENTRY_ETAG = "etag";

    //for event
    public static final String EVENT_ANYONECANADDSELF = "anyoneCanAddSelf";
    public static final String EVENT_COLOR = "color";
    public static final String EVENT_CREATETIME = "createTime";
    public static final String EVENT_DESCRIPTION = "description";
    public static final String EVENT_ETAG = "etag";
    public static final String EVENT_GUESTCANINVITEOTHERS = "guestCanInviteOthers";
    public static final String EVENT_GUESTCANMODIFY = "guestCanModify";
    public static final String EVENT_GUESTCANSEEOTHERGUESTS= "guestCanSeeOtherGuests";
    public static final String EVENT_HTML = "htmlLink";
    public static final String EVENT_ICALUID = "icalUid";
    public static final String EVENT_LOCATION = "location";
    public static final String EVENT_LOCKED = "locked";
    public static final String EVENT_PRIVATECOPY = "privateCopy";
    public static final String EVENT_PROPERTY = "property";
    public static final String EVENT_REMINDER= "reminders";
    public static final String EVENT_REPEATCOUNT = "repeatCount";
    public static final String EVENT_REPEATEXDATE = "repeatExDate";
    public static final String EVENT_REPEATFREQ = "repeatFreq";
    public static final String EVENT_REPEATINTERVAL = "repeatInterval";
    public static final String EVENT_REPEATRDATE= "repeatRDate";
    public static final String EVENT_REPEAT_DATE_START= "repeatDateStart";
    public static final String EVENT_REPEAT_DATE_END= "repeatDateEnd";
    public static final String EVENT_REPEATVALUE = "repeatValue";
    public static final String EVENT_SEQUENCE = "sequence";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_SUMMARY = "summary";
    /**
     * Events use timeZone with a capital Z while calendars use timezone; the keys are
     * case-sensitive.
     */
    public static final String EVENT_TIMEZONE = "timeZone";
    public static final String EVENT_TRANSPARENCY = "transparency";
    public static final String EVENT_TYPE = "type";
    public static final String EVENT_TIME_BEGIN = "timeBegin";
    public static final String EVENT_TIME_END = "timeEnd";
    public static final String EVENT_VISIBILITY = "visibility";
    public static final String EVENT_ISWHOLEDAYEVENT = "wholeDayEvent";
    /**
     * Same key as CALENDARENTRY_UUID; it is put only on updates.
     */
    public static final String EVENT_UUID = "uuid";//服务器字段
    public static final String EVENT_UPDATETIME = "updateTime"; //更新时间
    public static final String EVENT_VERSION = "version"; //服务器用于同步的版本号


    public static abstract class APISyncTaskWatcher
    {
        /**
         * Counts every reported completion, whether success or failure.
         */
        private  int  finishTaskNum = 0;
        private  int  aimTaskNum = 0;
        /**
         * Latches to false on the first failure and never resets, so one failed request marks the
         * whole batch failed.
         */
        private boolean  isSuccessful = true;
        /**
         * aimTaskNum is the number of requests whose listeners share this watcher.
         */
        public  APISyncTaskWatcher( int  aimTaskNum)
        {
            this.aimTaskNum = aimTaskNum;
        }
        /**
         * Private, yet callable from APISyncListener because both are nested in APISync. Each call
         * counts one request; with aimTaskNum 3 and outcomes true, false, true, the third call
         * triggers onTasksFinish(false).
         */
        private  void requestFinish(boolean responseState)
        {
            finishTaskNum++;
            if(!responseState)
            {
                isSuccessful = false;
            }
            // The >= test means onTasksFinish fires on the target completion and again on every
            // later one; with aimTaskNum 0 it fires on the first.
            if(finishTaskNum >= aimTaskNum)
            {
                onTasksFinish(isSuccessful);
            }
        }
        /**
         * Receives true only if no counted request has failed so far.
         */
        public abstract void onTasksFinish(boolean isSuccessful);
    }

    /*json域*/
    public static final String MESSAGE_RESULT = "result";
    /**
     * These match the literal keys result, msg and data that onResponse reads.
     */
    public static final String MESSAGE_MESSAGE = "msg";
    public static final String MESSAGE_DATA = "data";

    public static final String SYNC_TASK_CALENDAR = "calendar";
    public static final String SYNC_TASK_EVENT = "event";
    public static final String SYNC_TASK_UUID = "id";
    public static final String SYNC_TASK_DOWNLOAD = "download";
    public static final String SYNC_TASK_VERSION = "version";
    public static final String SYNC_TASK_TOKEN = "sync_token";




}
