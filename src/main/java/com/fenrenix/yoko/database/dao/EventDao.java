/*
 * Stores calendar events in Realm and mirrors local changes to the server through APISync. add,
 * update and delete each run an asynchronous Realm transaction. In its success callback each one
 * rereads the row by localId on this DAO's realm and reports it to the WriteCallback. If the
 * event's calendar still exists locally, the network is connected and the user is logged in, it
 * then pushes the event. The server's JSON is written back by serviceUpdate, or by the synchronous
 * serviceSyncUpdate when the push came from updateToService. Display queries keep only status 1
 * rows, and update expects an event that add has already stored, since its validation needs a
 * nonzero localId and an icalUid.
 */
package com.fenrenix.yoko.database.dao;

import android.util.Log;

import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.tools.WriteCallback;
import com.fenrenix.yoko.network.API.APISync;
import com.fenrenix.yoko.network.netManger.VolleyManager;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Reads and writes Event rows in Realm and pushes local changes to the server. Each write
     * commits locally first and only then calls the server. sync_block records the state: local
     * writes set 2, a failed push sets 1 (findDirty selects both), and applying a server response
     * sets 0.
     */
    public class EventDao extends BaseDao<Event> {


    public EventDao(Realm realm) {
        super(realm);
    }

    @Override
    public void add(final Event event, final WriteCallback<Event> callback) {
        // An invalid event is only logged: the method returns before any transaction, so the
        // callback gets neither onComplete nor onError.
        if (!isAddValid(event)) {
            Log.e(ErrorTag, "try to add a invalid object");
            return;
        }

        // The id and the UUID are fixed here, on the calling thread, because both the background
        // transaction and the later OnSuccess lookup must use the same localId value.
        final long currentTimeMillis = newLocalId();
        final UUID uuid = UUID.randomUUID();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // localId is the add time in milliseconds, moved on past the last one given when
                // two adds fall in one millisecond. Lookups by localId return the first match.
                event.setLocalId(currentTimeMillis);
                // An updateTime or createTime supplied by the caller is kept; only a missing one
                // falls back to the same value that becomes localId.
                if (event.getUpdateTime() == null) {
                    event.setUpdateTime(currentTimeMillis);
                }
                // The icalUid is always replaced by a fresh random UUID, even when the caller
                // already set one; isUpdateValid later requires this field to be present.
                event.setIcalUid(uuid.toString());
                event.setSync_block(2);
                // Repeat bounds are cut to whole days in the device's default time zone. The start
                // goes to 00:00 of its day, and an end at 15:30 on some day becomes 00:00 of the
                // following day. The stored end is therefore exclusive, and the last day is fully
                // covered when findByTimeInterval tests repeatDateEnd against the window start.
                if (event.getRepeatDateStart() != null) {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(event.getRepeatDateStart());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    event.setRepeatDateStart(calendar.getTime());
                    if (event.getRepeatDateEnd() != null) {
                        calendar.setTime(event.getRepeatDateEnd());
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        calendar.add(Calendar.DATE, 1);
                        event.setRepeatDateEnd(calendar.getTime());
                    }
                }else {
                    event.setRepeatDateEnd(null);
                }
                if(event.getCreateTime()==null){
                    event.setCreateTime(currentTimeMillis);
                }
                // The caller's object has been changed by the setters above and is then copied
                // into Realm; OnSuccess reads the stored row back by localId instead of using the
                // caller's instance.
                realm.copyToRealm(event);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // OnSuccess runs after the background commit, so the new row is visible to this
                // DAO's realm under the localId chosen before the transaction.
                final Event addEvent = findByLocalId(currentTimeMillis);
                if (callback != null) {
                    callback.onComplete(addEvent);
                }
                // The calendar check is repeated after the commit. When it fails, or when the
                // device is offline or the user is logged out, the push is skipped and the row
                // stays at sync_block 2 for findDirty to return later.
                if (isCalendarLocalIdValid(addEvent.getLocalCalendarId())) {
                    if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                        // The final true is the same flag that updateToService derives from
                        // event.getId() == null, that is, for an event without a server id.
                        APISync.updateEventToService(addEvent, new APISync.APISyncListener() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // The server's JSON is applied to the same row through
                                // serviceUpdate, which reports to the callback's
                                // onServiceSyncComplete or onServiceSyncError rather than to
                                // onComplete.
                                serviceUpdate(currentTimeMillis, addEvent.getLocalCalendarId(),result, callback);
                            }

                            @Override
                            public void onError() {
                                // A failed push only sets the row to sync_block 1; no callback
                                // method is invoked.
                                serviceUpdateError(currentTimeMillis);
                            }
                        }, true);
                    }
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // On a failed commit no row was stored, so nothing is pushed and only onError is
                // called.
                error.printStackTrace();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });


    }
    @Override
    public void update(final Event updateEvent, final WriteCallback<Event> callback) {
        // Same silent return as in add: no callback method runs when validation fails.
        if (!isUpdateValid(updateEvent)) {
            Log.e(ErrorTag, "try to update a invalid object");
            return;
        }
        final long id = updateEvent.getLocalId();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Inside the transaction the lookup must use the background realm passed to
                // execute, not this DAO's realm.
                Event event = findByLocalId(id, realm);
                // A missing row ends the transaction without changes; OnSuccess then finds no row
                // and reports ERROR_INFO_UPDATE_NO_EXIST_OBJECT through onError.
                if (event == null) {
                    Log.e(ErrorTag, "try to update a not exist object");
                    return;
                }
                // Only the fields copied in this block change. localCalendarId, icalUid, id,
                // status, createTime, visibility, transparency and the other server fields keep
                // their stored values, so this method cannot move an event to another calendar.
                event.setAnyoneCanAddSelf(updateEvent.getAnyoneCanAddSelf());
                event.setColor(updateEvent.getColor());
                event.setDescription(updateEvent.getDescription());
                event.setGuestCanInviteOthers(updateEvent.getGuestCanInviteOthers());
                event.setGuestCanModify(updateEvent.getGuestCanModify());
                event.setGuestCanSeeOtherGuests(updateEvent.getGuestCanSeeOtherGuests());
                event.setIsWholeDayEvent(updateEvent.getIsWholeDayEvent());
                event.setLocation(updateEvent.getLocation());
                event.setReminders(updateEvent.getReminders());
                event.setRepeatCount(updateEvent.getRepeatCount());
                event.setSync_block(2);
                // Same normalisation as in add: start at midnight, end at the following midnight.
                // When no start is given, only the stored end is cleared; a start without an end
                // clears the stored end too.
                if (updateEvent.getRepeatDateStart()!=null){
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(updateEvent.getRepeatDateStart());
                    calendar.set(Calendar.HOUR_OF_DAY,0);
                    calendar.set(Calendar.MINUTE,0);
                    calendar.set(Calendar.SECOND,0);
                    calendar.set(Calendar.MILLISECOND,0);
                    event.setRepeatDateStart(calendar.getTime());
                    if (updateEvent.getRepeatDateEnd()!=null){
                        calendar.setTime(updateEvent.getRepeatDateEnd());
                        calendar.set(Calendar.HOUR_OF_DAY,0);
                        calendar.set(Calendar.MINUTE,0);
                        calendar.set(Calendar.SECOND,0);
                        calendar.set(Calendar.MILLISECOND,0);
                        calendar.add(Calendar.DATE,1);
                        event.setRepeatDateEnd(calendar.getTime());
                    }else{
                        event.setRepeatDateEnd(null);
                    }
                }else{
                    event.setRepeatDateEnd(null);
                }

                event.setRepeatFreq(updateEvent.getRepeatFreq());
                event.setRepeatInterval(updateEvent.getRepeatInterval());
                event.setRepeatValue(updateEvent.getRepeatValue());
                event.setRepeatExDate(updateEvent.getRepeatExDate());
                event.setRepeatRDate(updateEvent.getRepeatRDate());
                event.setSummary(updateEvent.getSummary());
                event.setTimeBegin(updateEvent.getTimeBegin());
                event.setTimeEnd(updateEvent.getTimeEnd());
                event.setTimezone(updateEvent.getTimezone());
                event.setType(updateEvent.getType());
                // An explicit updateTime from the caller wins; otherwise the current wall-clock
                // time in milliseconds is stored.
                if (updateEvent.getUpdateTime() == null) {
                    event.setUpdateTime(System.currentTimeMillis());
                } else {
                    event.setUpdateTime(updateEvent.getUpdateTime());
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // updateEvent.getLocalId() is the same value as id; the read uses this DAO's
                // realm, which sees the background commit at this point.
                final Event event = findByLocalId(updateEvent.getLocalId());
                if (event == null) {
                    if (callback != null) {
                        callback.onError(new IllegalStateException(ERROR_INFO_UPDATE_NO_EXIST_OBJECT));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onComplete(event);
                }
                // The push conditions are the same as in add, but the flag is false, the value
                // updateToService uses for an event whose getId() is non-null.
                if (isCalendarLocalIdValid(event.getLocalCalendarId())) {
                    if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                        APISync.updateEventToService(event, new APISync.APISyncListener() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // The reply goes through serviceUpdate with the row's current
                                // calendar, so the localCalendarId written back stays as stored.
                                serviceUpdate(id, event.getLocalCalendarId(),result, callback);
                            }

                            @Override
                            public void onError() {
                                serviceUpdateError(id);
                            }
                        }, false);
                    }
                }


            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }

    /**
     * Pushes one event and applies the reply synchronously through serviceSyncUpdate, or sets
     * sync_block 1 through serviceSyncUpdateError. Unlike add and update, it does not check that
     * the calendar exists. When the device is offline or the user is logged out, it returns
     * without calling APISync and without handing the watcher to any listener.
     */
    public void updateToService(final Event event, final APISync.APISyncTaskWatcher watcher) {
        if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
            // The id is read before the request because the listener runs later and looks the row
            // up again by this value; it is unboxed when passed to the long parameters.
            final Long eventLocalId = event.getLocalId();
            APISync.updateEventToService(event, new APISync.APISyncListener(watcher) {
                @Override
                public void onSuccess(JSONObject result) {
                    serviceSyncUpdate(eventLocalId,result);

                }

                @Override
                public void onError() {
                    serviceSyncUpdateError(eventLocalId);
                }
            }, event.getId() == null);
        }
    }
    /**
     * Stores an event received from the server in calendar calendarId as already synced
     * (sync_block 0), then reports the stored row through onComplete. Unlike serviceUpdate it
     * creates a new row rather than overwriting one, and it does not check that the calendar
     * exists.
     */
    public void addEventByJson(long calendarId,JSONObject result, final WriteCallback<Event> callback){
        // The event's own localId is currentTimeMillis, from newLocalId.
        final long currentTimeMillis = newLocalId();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Event event = new Event();
                // When result is null nothing is set, not even localId. The stored empty row
                // therefore carries a localId other than currentTimeMillis, and the lookup in
                // OnSuccess does not return it.
                if (result != null) {
                    try {
                        event.setLocalCalendarId(calendarId);
                        // isNull is true for both an absent key and a JSON null, so every missing
                        // field is stored as null. The server's "uuid" becomes the id that
                        // findByUUID searches.
                        event.setId(result.isNull("uuid") ? null : result.getString("uuid"));
                        event.setVersion(result.isNull("version") ? null : result.getLong("version"));
                        event.setEtag(result.isNull("etag") ? null : result.getString("etag"));
                        event.setStatus(result.isNull("status") ? null : result.getInt("status"));
                        event.setHtmlLink(result.isNull("htmlLink") ? null : result.getString("htmlLink"));
                        event.setUpdateTime(result.isNull("updateTime")? null : result.getLong("updateTime"));
                        event.setCreateTime(result.isNull("createTime")? null : result.getLong("createTime"));
                        event.setTimezone(result.isNull("timeZone") ? null : result.getString("timeZone"));
                        // Times and repeat bounds arrive as epoch milliseconds and are stored as
                        // Dates exactly as given, without the midnight normalisation that add and
                        // update apply.
                        event.setTimeBegin(result.isNull("timeBegin") ? null : new Date(result.getLong("timeBegin")));
                        event.setTimeEnd(result.isNull("timeEnd") ? null : new Date(result.getLong("timeEnd")));
                        event.setRepeatFreq(result.isNull("repeatFreq") ? null : result.getInt("repeatFreq"));
                        event.setRepeatInterval(result.isNull("repeatInterval") ? null : result.getInt("repeatInterval"));
                        event.setRepeatCount(result.isNull("repeatCount") ? null : result.getInt("repeatCount"));
                        event.setRepeatValue(result.isNull("repeatValue") ? null : result.getLong("repeatValue"));
                        event.setRepeatDateStart(result.isNull("repeatDateStart") ? null : new Date(result.getLong("repeatDateStart")));
                        event.setRepeatDateEnd(result.isNull("repeatDateEnd") ? null : new Date(result.getLong("repeatDateEnd")));
                        event.setRepeatRDate(result.isNull("repeatRDate") ? null : result.getString("repeatRDate"));
                        event.setRepeatExDate(result.isNull("repeatExDate") ? null : result.getString("repeatExDate"));
                        event.setTransparency(result.isNull("transparency") ? null : result.getBoolean("transparency"));
                        event.setVisibility(result.isNull("visibility") ? null : result.getInt("visibility"));
                        event.setIcalUid(result.isNull("icalUid") ? null : result.getString("icalUid"));
                        event.setSequence(result.isNull("sequence") ? null : result.getInt("sequence"));
                        event.setAnyoneCanAddSelf(result.isNull("anyoneCanAddSelf") ? null : result.getBoolean("anyoneCanAddSelf"));
                        event.setGuestCanInviteOthers(result.isNull("guestCanInviteOthers") ? null : result.getBoolean("guestCanInviteOthers"));
                        event.setGuestCanModify(result.isNull("guestCanModify") ? null : result.getBoolean("guestCanModify"));
                        event.setGuestCanSeeOtherGuests(result.isNull("guestCanSeeOtherGuests") ? null : result.getBoolean("guestCanSeeOtherGuests"));
                        event.setPrivateCopy(result.isNull("privateCopy") ? null : result.getBoolean("privateCopy"));
                        event.setLocked(result.isNull("locked") ? null : result.getBoolean("locked"));
                        event.setReminders(result.isNull("reminders") ? null : result.getString("reminders"));
                        event.setType(result.isNull("type") ? null : result.getInt("type"));
                        event.setProperty(result.isNull("property") ? null : result.getString("property"));
                        event.setIsWholeDayEvent(result.isNull("wholeDayEvent") ? null : result.getBoolean("wholeDayEvent"));
                        event.setColor(result.isNull("color") ? null : result.getString("color"));
                        event.setSummary(result.isNull("summary") ? null : result.getString("summary"));
                        event.setLocation(result.isNull("location") ? null : result.getString("location"));
                        event.setDescription(result.isNull("description") ? null : result.getString("description"));
                        // sync_block and localId are set last, so a JSONException on any earlier
                        // key skips both. The partly filled event is still copied below, and
                        // OnSuccess cannot find it by currentTimeMillis.
                        event.setSync_block(0);
                        event.setLocalId(currentTimeMillis);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // copyToRealm runs in every case, including a null result and a parse failure.
                realm.copyToRealm(event);

            }
        },new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                Event event = findByLocalId(currentTimeMillis);
                if (callback != null) {
                    callback.onComplete(event);
                }
            }
        },new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

    }
    /**
     * Synchronous counterpart of serviceUpdateError for updateToService. It opens a transaction on
     * this DAO's realm directly, so it must run on that realm's thread and not while a write
     * transaction is already open there.
     */
    public void serviceSyncUpdateError(long localId){
        realm.beginTransaction();
        Event event = findByLocalId(localId, realm);
        if (event == null) {
            Log.e(ErrorTag, "try to update a not exist object");
            // The open transaction is cancelled before returning, so the realm is not left inside
            // a write.
            realm.cancelTransaction();
            return;
        }
        event.setSync_block(1);
        realm.commitTransaction();
    }
    /**
     * Applies a server reply to the row with this localId in one synchronous write on this DAO's
     * realm. Unlike serviceUpdate, it leaves localCalendarId as stored and reports to no callback.
     */
    public void serviceSyncUpdate(final long localId,JSONObject result){
        realm.beginTransaction();
        Event event = findByLocalId(localId, realm);
        if (event == null) {
            Log.e(ErrorTag, "try to update a not exist object");
            realm.cancelTransaction();
            return;
        }
        // A null reply commits an empty transaction, leaving sync_block as it was.
        if (result!=null) {
            try {
                // optInt with a default of 1 means a reply without a status, or with one that
                // cannot be read as a number, is not taken as a deletion. Only status 0 removes
                // the row, as expected after a confirmed delete.
                if (result.optInt("status", 1) == 0) {
                    event.removeFromRealm();
                } else {
                    event.setId(result.isNull("uuid") ? null : result.getString("uuid"));
                    event.setVersion(result.isNull("version") ? null : result.getLong("version"));
                    event.setEtag(result.isNull("etag") ? null : result.getString("etag"));
                    event.setStatus(result.isNull("status") ? null : result.getInt("status"));
                    event.setHtmlLink(result.isNull("htmlLink") ? null : result.getString("htmlLink"));
                    event.setUpdateTime(result.isNull("updateTime")? null : result.getLong("updateTime"));
                    event.setCreateTime(result.isNull("createTime")? null : result.getLong("createTime"));
                    event.setTimezone(result.isNull("timeZone") ? null : result.getString("timeZone"));
                    event.setTimeBegin(result.isNull("timeBegin") ? null : new Date(result.getLong("timeBegin")));
                    event.setTimeEnd(result.isNull("timeEnd") ? null : new Date(result.getLong("timeEnd")));
                    event.setRepeatFreq(result.isNull("repeatFreq") ? null : result.getInt("repeatFreq"));
                    event.setRepeatInterval(result.isNull("repeatInterval") ? null : result.getInt("repeatInterval"));
                    event.setRepeatCount(result.isNull("repeatCount") ? null : result.getInt("repeatCount"));
                    event.setRepeatValue(result.isNull("repeatValue") ? null : result.getLong("repeatValue"));
                    event.setRepeatDateStart(result.isNull("repeatDateStart") ? null : new Date(result.getLong("repeatDateStart")));
                    event.setRepeatDateEnd(result.isNull("repeatDateEnd") ? null : new Date(result.getLong("repeatDateEnd")));
                    event.setRepeatRDate(result.isNull("repeatRDate") ? null : result.getString("repeatRDate"));
                    event.setRepeatExDate(result.isNull("repeatExDate") ? null : result.getString("repeatExDate"));
                    event.setTransparency(result.isNull("transparency") ? null : result.getBoolean("transparency"));
                    event.setVisibility(result.isNull("visibility") ? null : result.getInt("visibility"));
                    event.setIcalUid(result.isNull("icalUid") ? null : result.getString("icalUid"));
                    event.setSequence(result.isNull("sequence") ? null : result.getInt("sequence"));
                    event.setAnyoneCanAddSelf(result.isNull("anyoneCanAddSelf") ? null : result.getBoolean("anyoneCanAddSelf"));
                    event.setGuestCanInviteOthers(result.isNull("guestCanInviteOthers") ? null : result.getBoolean("guestCanInviteOthers"));
                    event.setGuestCanModify(result.isNull("guestCanModify") ? null : result.getBoolean("guestCanModify"));
                    event.setGuestCanSeeOtherGuests(result.isNull("guestCanSeeOtherGuests") ? null : result.getBoolean("guestCanSeeOtherGuests"));
                    event.setPrivateCopy(result.isNull("privateCopy") ? null : result.getBoolean("privateCopy"));
                    event.setLocked(result.isNull("locked") ? null : result.getBoolean("locked"));
                    event.setReminders(result.isNull("reminders") ? null : result.getString("reminders"));
                    event.setType(result.isNull("type") ? null : result.getInt("type"));
                    event.setProperty(result.isNull("property") ? null : result.getString("property"));
                    event.setIsWholeDayEvent(result.isNull("wholeDayEvent") ? null : result.getBoolean("wholeDayEvent"));
                    event.setColor(result.isNull("color") ? null : result.getString("color"));
                    event.setSummary(result.isNull("summary") ? null : result.getString("summary"));
                    event.setLocation(result.isNull("location") ? null : result.getString("location"));
                    event.setDescription(result.isNull("description") ? null : result.getString("description"));
                    // Setting 0 last means sync_block is cleared only when every field before it
                    // parsed.
                    event.setSync_block(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        realm.commitTransaction();

    }

    /**
     * Marks a failed push asynchronously, with no result callbacks; a row removed in the meantime
     * is only logged.
     */
    public void serviceUpdateError(final long localId){
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Event event = findByLocalId(localId, realm);
                if (event == null) {
                    Log.e(ErrorTag, "try to update a not exist object");
                    return;
                }
                event.setSync_block(1);
            }
        });
    }
    /**
     * Called from add and update after a push. It applies the reply in one asynchronous
     * transaction and reports through onServiceSyncComplete or onServiceSyncError.
     */
    public void serviceUpdate(final long localId,final long calendarId,final JSONObject result,final WriteCallback<Event> callback){

        // The copy is taken before any change, so the deletion branch can still hand the caller
        // the event's last local state after the row is gone.
        final Event event = new Event(findByLocalId(localId));
        // A null reply returns without any callback and leaves the row's sync_block unchanged.
        if(result==null){
            Log.e("EventDao error","JSON is null");
            return;
        }
        // status 0 from the server means the event was deleted there
        if (result.optInt("status", 1)==0){
            // The removal runs in the background realm. If the row is already gone, only a log is
            // written, and onServiceSyncComplete still fires with the snapshot.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Event event = findByLocalId(localId, realm);
                    if (event == null) {
                        Log.e(ErrorTag, "try to update a not exist object");
                        return;
                    }
                    event.removeFromRealm();
                }
            },new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    if (callback!=null){
                        callback.onServiceSyncComplete(event);
                    }
                }
            },new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (callback!=null){
                        callback.onServiceSyncError(error);
                    }
                }
            });
        }else {
            // This branch overwrites every mapped field from the reply and also sets
            // localCalendarId from calendarId.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Event event = findByLocalId(localId, realm);
                    if (event == null) {
                        Log.e(ErrorTag, "try to update a not exist object");
                        return;
                    }

                    // As in serviceSyncUpdate, a JSONException keeps the fields already written
                    // and skips the final sync_block reset, and the transaction still commits.
                    try {
                        event.setLocalCalendarId(calendarId);
                        event.setId(result.isNull("uuid") ? null : result.getString("uuid"));
                        event.setVersion(result.isNull("version") ? null : result.getLong("version"));
                        event.setEtag(result.isNull("etag") ? null : result.getString("etag"));
                        event.setStatus
                                (result.isNull("status") ? null : result.getInt("status"));
                        event.setHtmlLink(result.isNull("htmlLink") ? null : result.getString("htmlLink"));
                        event.setUpdateTime(result.isNull("updateTime")? null : result.getLong("updateTime"));
                        event.setCreateTime(result.isNull("createTime")? null : result.getLong("createTime"));
                        event.setTimezone(result.isNull("timeZone") ? null : result.getString("timeZone"));
                        event.setTimeBegin(result.isNull("timeBegin") ? null : new Date(result.getLong("timeBegin")));
                        event.setTimeEnd(result.isNull("timeEnd") ? null : new Date(result.getLong("timeEnd")));
                        event.setRepeatFreq(result.isNull("repeatFreq") ? null : result.getInt("repeatFreq"));
                        event.setRepeatInterval(result.isNull("repeatInterval") ? null : result.getInt("repeatInterval"));
                        event.setRepeatCount(result.isNull("repeatCount") ? null : result.getInt("repeatCount"));
                        event.setRepeatValue(result.isNull("repeatValue") ? null : result.getLong("repeatValue"));
                        event.setRepeatDateStart(result.isNull("repeatDateStart") ? null : new Date(result.getLong("repeatDateStart")));
                        event.setRepeatDateEnd(result.isNull("repeatDateEnd") ? null : new Date(result.getLong("repeatDateEnd")));
                        event.setRepeatRDate(result.isNull("repeatRDate") ? null : result.getString("repeatRDate"));
                        event.setRepeatExDate(result.isNull("repeatExDate") ? null : result.getString("repeatExDate"));
                        event.setTransparency(result.isNull("transparency") ? null : result.getBoolean("transparency"));
                        event.setVisibility(result.isNull("visibility") ? null : result.getInt("visibility"));
                        event.setIcalUid(result.isNull("icalUid") ? null : result.getString("icalUid"));
                        event.setSequence(result.isNull("sequence") ? null : result.getInt("sequence"));
                        event.setAnyoneCanAddSelf(result.isNull("anyoneCanAddSelf") ? null : result.getBoolean("anyoneCanAddSelf"));
                        event.setGuestCanInviteOthers(result.isNull("guestCanInviteOthers") ? null : result.getBoolean("guestCanInviteOthers"));
                        event.setGuestCanModify(result.isNull("guestCanModify") ? null : result.getBoolean("guestCanModify"));
                        event.setGuestCanSeeOtherGuests(result.isNull("guestCanSeeOtherGuests") ? null : result.getBoolean("guestCanSeeOtherGuests"));
                        event.setPrivateCopy(result.isNull("privateCopy") ? null : result.getBoolean("privateCopy"));
                        event.setLocked(result.isNull("locked") ? null : result.getBoolean("locked"));
                        event.setReminders(result.isNull("reminders") ? null : result.getString("reminders"));
                        event.setType(result.isNull("type") ? null : result.getInt("type"));
                        event.setProperty(result.isNull("property") ? null : result.getString("property"));
                        event.setIsWholeDayEvent(result.isNull("wholeDayEvent") ? null : result.getBoolean("wholeDayEvent"));
                        event.setColor(result.isNull("color") ? null : result.getString("color"));
                        event.setSummary(result.isNull("summary") ? null : result.getString("summary"));
                        event.setLocation(result.isNull("location") ? null : result.getString("location"));
                        event.setDescription(result.isNull("description") ? null : result.getString("description"));
                        event.setSync_block(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The row is re-read on this DAO's realm after the commit, so the callback
                    // sees the server's values.
                    Event addEvent = findByLocalId(localId);
                    if (callback != null) {
                        callback.onServiceSyncComplete(addEvent);
                    }
                }
            },new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    if (callback != null) {
                        callback.onServiceSyncError(error);
                    }
                }
            });
        }

    }

    /**
     * Soft delete: status 0 hides the row from findAll and findByTimeInterval, and sync_block 2
     * keeps it in findDirty until the server confirms and the row is removed. No validation runs
     * first.
     */
    @Override
    public void delete(final Event deleteEvent,final  WriteCallback<Event> callback) {
        final long id = deleteEvent.getLocalId();
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A missing row ends the transaction without changes, and OnSuccess then reports
                // ERROR_INFO_DELETE_NO_EXIST_OBJECT through onError.
                Event event = findByLocalId(id, realm);
                if (event == null) {
                    Log.e(ErrorTag, "try to delete a not exist object");
                    return;
                }
                event.setStatus(0);
                event.setSync_block(2);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Event stored = findByLocalId(deleteEvent.getLocalId());
                if (stored == null) {
                    if (callback != null) {
                        callback.onError(new IllegalStateException(ERROR_INFO_DELETE_NO_EXIST_OBJECT));
                    }
                    return;
                }
                // An unmanaged copy is handed to the callback and to APISync; the listeners look
                // the row up again by id instead of reusing this object.
                final Event event = new Event(stored);
                if (callback != null) {
                    callback.onComplete(event);
                }
                if (isCalendarLocalIdValid(event.getLocalCalendarId())) {
                    if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                        APISync.updateEventToService(event, new APISync.APISyncListener() {
                            @Override
                            public void onSuccess(JSONObject result) {
                                // Any successful reply removes the row without reading the JSON.
                                // The removal is a synchronous transaction on this DAO's realm,
                                // unlike the asynchronous writes elsewhere in this method.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        Event event = findByLocalId(id,realm);
                                        if (event != null) {
                                            event.removeFromRealm();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // After a failed push the row keeps status 0 with sync_block 1. A
                                // later updateToService sends it again, with the flag false if it
                                // has a server id, and serviceSyncUpdate removes it only if that
                                // reply carries status 0.
                                serviceUpdateError(id);
                            }
                        }, false);
                    }
                }
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
    /**
     * Used inside transactions with the realm passed to execute; the overload below always queries
     * this DAO's realm.
     */
    public Event findByLocalId(long localId, Realm realm) {
        return realm.where(Event.class).equalTo("localId", localId).findFirst();
    }

    public Event findByLocalId(long id) {
        return realm.where(Event.class).equalTo("localId", id).findFirst();
    }

    /**
     * The id field holds the server's "uuid" as written by the JSON mappings above. add does not
     * set it, so an added event has none until a server reply fills it in.
     */
    public Event findByUUID(String id) {
        return realm.where(Event.class).equalTo("id", id).findFirst();
    }

    /**
     * Events whose push failed (1) or was never made (2), e.g. written while offline.
     */
    public RealmResults<Event> findDirty() {
        return realm.where(Event.class).equalTo("sync_block", 1).or().equalTo("sync_block", 2).findAll();
    }

    /**
     * Returns status 1 events that overlap the window. A one-off event matches when it ends after
     * timeBegin and begins before timeEnd, so one ending exactly at timeBegin is excluded. A
     * series matches when it starts before timeEnd and has no end or ends after timeBegin. For
     * example, a series added with an end on day D is stored ending at 00:00 of D+1, so it still
     * matches a 09:00 to 10:00 window on day D.
     */
    public RealmResults<Event> findByTimeInterval(Date timeBegin, Date timeEnd, Long calendarLocalId, Long type) {
        RealmQuery<Event> eventQuery = realm.where(Event.class)
                .beginGroup()
                .greaterThan("timeEnd", timeBegin).lessThan("timeBegin", timeEnd)
                .or().isNotNull("repeatDateStart").lessThan("repeatDateStart", timeEnd)
                .beginGroup()
                .isNotNull("repeatDateEnd").greaterThan("repeatDateEnd", timeBegin)
                .or()
                .isNull("repeatDateEnd")
                .endGroup()
                .endGroup();
        // calendarLocalId is a boxed Long compared with 0 by unboxing, so it must not be null; 0
        // means every calendar.
        if (calendarLocalId != 0) {
            eventQuery.equalTo("localCalendarId",calendarLocalId);
        }
        // A null type leaves the type unfiltered.
        if (type != null) {
            eventQuery = eventQuery.equalTo("type", type);
        }
        // Added after the group, this condition is combined with the overlap test by AND, so
        // soft-deleted rows never appear in the result.
        eventQuery.equalTo("status", 1);
        return eventQuery.findAll();
    }
    @Override
    public RealmResults<Event> findAll() {
        // Leaves out rows that delete has marked while their removal is pending, and any row whose
        // status is null or another value.
        return realm.where(Event.class).equalTo("status",1).findAll();
    }

    /**
     * An event to add must name a calendar that exists as a CalendarEntry. A repeating one,
     * meaning repeatFreq is set, also needs repeatDateStart and repeatInterval; repeatCount and
     * repeatDateEnd may stay null.
     */
    private boolean isAddValid(Event event) {
        if(event.getLocalCalendarId()==null){
            Log.e("Tag","local id");
            return false;
        }
        if (!isCalendarLocalIdValid(event.getLocalCalendarId())){
            Log.e("Tag","calendarLocal id");
            return false;

        }
        if (event.getRepeatFreq()!=null){
            Log.e("Tag","repeat id");
            if (event.getRepeatDateStart() == null || event.getRepeatInterval() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * On top of the add checks, this requires a nonzero localId and an icalUid. add assigns both,
     * so an event built by hand without them is rejected.
     */
    private boolean isUpdateValid(Event event) {
        if (event.getLocalId()==0){
            return false;
        }
        if(event.getIcalUid()==null){
            Log.e("EventDao","getIcalId");
            return false;
        }
        if(event.getLocalCalendarId()==null){
            Log.e("EventDao","local calendarId is null");
            return false;
        }
        if (!isCalendarLocalIdValid(event.getLocalCalendarId())){
            return false;
        }
        if (event.getRepeatFreq()!=null) {
            if (event.getRepeatDateStart() == null || event.getRepeatInterval() == null) {
            return false;
            }
        }
        return true;
    }

    /**
     * A calendar counts as valid exactly when some CalendarEntry has this localId. add, update and
     * delete call it on this DAO's realm from the caller's thread.
     */
    private boolean isCalendarLocalIdValid(Long localId) {
        CalendarEntry calendarEntry = realm.where(CalendarEntry.class).equalTo("localId", localId).findFirst();
        return calendarEntry != null ? true : false;
    }

    /**
     * Maps a local calendar id to the server calendarId stored on its CalendarEntry, or returns
     * null and logs when there is no such entry.
     */
    private String findCalendarId(long localId){
        String calendarId = null;
        CalendarEntry calendar = realm.where(CalendarEntry.class).equalTo("localId",localId).findFirst();
        if (calendar!=null){
            calendarId = calendar.getCalendarId();
        }else{
            Log.e("EventDao","fail to find calendarid, calendar is null");
        }
        return calendarId;
    }

    /**
     * Removes every Event row in the background, including rows still waiting to be pushed, so
     * their local changes are lost. Failures are only printed, and the caller gets no callback.
     */
    public void clearAll() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(Event.class);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {}
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }
}
