/*
 * Keeps CalendarEntry rows in a Realm and mirrors each local add, update and delete to the server
 * through APISync, then writes the server's reply back onto the row with the same localId. Most
 * writes run in executeTransactionAsync and report through WriteCallback.onComplete as soon as the
 * local write lands. The later server result reaches a caller, through onServiceSyncComplete or
 * onServiceSyncError, only when a callback is handed on to serviceUpdate. Uploads are attempted
 * only while VolleyManager reports a connection and UserInfo reports a login; otherwise the row
 * simply keeps sync_block 2. updateToService, serviceSyncUpdate and serviceSyncUpdateError handle
 * replies on the calling thread with beginTransaction and commitTransaction, for a sync pass
 * driven by an APISyncTaskWatcher.
 */
package com.fenrenix.yoko.database.dao;

import android.support.annotation.Nullable;
import android.util.Log;

import com.fenrenix.yoko.User.UserInfo;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.tools.WriteCallback;
import com.fenrenix.yoko.network.API.APISync;
import com.fenrenix.yoko.network.netManger.VolleyManager;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for CalendarEntry rows. Every local write sets sync_block to 2, a failed upload sets it to
 * 1, and applying server data sets it to 0. findDirty picks up only the 1s. Rows are keyed locally
 * by localId, which newLocalId takes from the time of insert, because id and calendarId are only
 * filled in from server replies.
 */
public class CalendarEntryDao extends BaseDao<CalendarEntry> {

    /**
     * Every synchronous write and every lookup in a success handler goes through this one Realm.
     * Realm instances are confined to the thread that opened them, so the DAO has to be used on
     * that thread.
     */
    public CalendarEntryDao(Realm realm) {
        super(realm);
    }


    /**
     * 1. 向数据库添加日历
     * 2. 向服务端更新添加的日历
     * 3. 当服务端更新完成，更新数据库中添加的日历
     */
    public Long addSynchronously(CalendarEntry calendarEntry, final WriteCallback callback) {
        // This branch is the only one that returns null. Otherwise the caller gets the new
        // localId, which it can use to find the row before any server reply arrives.
        if (!isAddValid(calendarEntry)) {
            Log.e(ErrorTag, "try to add a invalid object");
            return null;
        } else {
            // One value serves as the localId and as the default updateTime and createTime. An
            // entry with neither time set therefore ends up with all three equal to the value
            // newLocalId returned.
            final long currentTimeMillis = newLocalId();
            // The write is committed on the calling thread before the network call starts, so the
            // row already exists when the reply handler looks it up by localId.
            realm.beginTransaction();
            calendarEntry.setLocalId(currentTimeMillis);
            if (calendarEntry.getUpdateTime() == null) {
                calendarEntry.setUpdateTime(currentTimeMillis);
            }
            calendarEntry.setSync_block(2);
            if (calendarEntry.getCreateTime() == null) {
                calendarEntry.setCreateTime(currentTimeMillis);
            }
            // copyToRealm stores a managed copy. The unmanaged calendarEntry passed in, with the
            // fields just set, is the object that gets uploaded below.
            realm.copyToRealm(calendarEntry);
            realm.commitTransaction();
            // When offline or logged out nothing is sent, and the row stays at sync_block 2 until
            // something uploads it.
            if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                // true is passed here, as in every path that sends a row lacking a calendarId or
                // id. The reply is used only if it carries both calendarEntry and calendar_id;
                // otherwise it is dropped and sync_block stays 2.
                APISync.updateCalendarToService(calendarEntry, new APISync.APISyncListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (!jsonObject.isNull("calendarEntry") && !jsonObject.isNull("calendar_id")) {
                            try {
                                String calendarId = jsonObject.getString("calendar_id");
                                JSONObject calendarInfo = jsonObject.getJSONObject("calendarEntry");
                                // The caller's callback is handed on to serviceUpdate, so the
                                // caller hears back through onServiceSyncComplete or
                                // onServiceSyncError, never through onComplete.
                                serviceUpdate(currentTimeMillis, calendarInfo, calendarId,callback);
                            } catch (JSONException e) {
                                // A malformed reply is only logged. The row keeps sync_block 2, so
                                // findDirty does not pick it up.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        // Sets sync_block to 1 asynchronously, which puts the row into findDirty's
                        // result for a later retry.
                        serviceUpdateError(currentTimeMillis);
                    }
                }, true);
            }
            return currentTimeMillis;
        }
    }

    @Override
    public void add(final CalendarEntry calendarEntry, final WriteCallback<CalendarEntry> callback) {
        // Unlike addSynchronously, nothing is returned here, and the callback is not told when the
        // entry is rejected.
        if (!isAddValid(calendarEntry)) {
            Log.e(ErrorTag, "try to add a invalid object");
        } else {
            // The localId is taken on the calling thread before the transaction starts, so the
            // success handler can find the row again by that value.
            final long currentTimeMillis = newLocalId();
            // The transaction body runs on a Realm background thread with its own Realm instance,
            // passed in as the parameter that shadows the field.
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    calendarEntry.setLocalId(currentTimeMillis);
                    if (calendarEntry.getUpdateTime() == null) {
                        calendarEntry.setUpdateTime(currentTimeMillis);
                    }
                    calendarEntry.setSync_block(2);
                    if (calendarEntry.getCreateTime() == null) {
                        calendarEntry.setCreateTime(currentTimeMillis);
                    }
                    realm.copyToRealm(calendarEntry);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The success handler runs back on the DAO's thread. For that reason the row
                    // is read again through the field realm instead of using the object written in
                    // the background.
                    final CalendarEntry finalCalendar = findByLocalId(calendarEntry.getLocalId(), realm);
                    if (callback != null) {
                        // onComplete fires once the local write lands, before any upload has been
                        // attempted.
                        callback.onComplete(finalCalendar);
                    }
                    // The outcome of this upload is not reported to the callback, because
                    // addCalendarEntryToService passes null to serviceUpdate.
                    addCalendarEntryToService(finalCalendar);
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
    }

    /**
     * Sends an entry as new. On a reply holding both calendarEntry and calendar_id, it stores the
     * server id and fields on the row with the same localId; on failure it sets sync_block to 1.
     * No caller is notified either way.
     */
    public void addCalendarEntryToService(final CalendarEntry calendarEntry) {
        if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
            APISync.updateCalendarToService(calendarEntry, new APISync.APISyncListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (!jsonObject.isNull("calendarEntry") && !jsonObject.isNull("calendar_id")) {
                        try {
                            String calendarId = jsonObject.getString("calendar_id");
                            JSONObject calendarInfo = jsonObject.getJSONObject("calendarEntry");
                            serviceUpdate(calendarEntry.getLocalId(), calendarInfo, calendarId, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError() {
                    serviceUpdateError(calendarEntry.getLocalId());
                }
            }, true);
        }
    }

    @Override
    public void update(final CalendarEntry updateCalendarEntry, final WriteCallback<CalendarEntry> callback) {
        // isUpdateValid rejects only localId 0. Such an entry is logged and dropped, and the
        // callback is not called.
        if (!isUpdateValid(updateCalendarEntry)) {
            Log.e(ErrorTag, "try to update a invalid object");
        } else {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The row is found by localId rather than by a server id, so entries that were
                    // never uploaded can be edited too.
                    CalendarEntry calendarEntry = findByLocalId(updateCalendarEntry.getLocalId(), realm);
                    if (calendarEntry == null) {
                        Log.e(ErrorTag, "try to update a not exist object");
                    } else {
                        // Every editable field is overwritten, nulls included, so the caller must
                        // pass a fully filled entry. id, calendarId, createTime and deleted keep
                        // their stored values.
                        calendarEntry.setAccessRole(updateCalendarEntry.getAccessRole());
                        calendarEntry.setColor(updateCalendarEntry.getColor());
                        calendarEntry.setDefaultReminders(updateCalendarEntry.getDefaultReminders());
                        calendarEntry.setDescription(updateCalendarEntry.getDescription());
                        calendarEntry.setHidden(updateCalendarEntry.getHidden());
                        calendarEntry.setPrimary(updateCalendarEntry.getPrimary());
                        calendarEntry.setLocation(updateCalendarEntry.getLocation());
                        calendarEntry.setNotificationSettings(updateCalendarEntry.getNotificationSettings());
                        calendarEntry.setSelected(updateCalendarEntry.getSelected());
                        calendarEntry.setSummary(updateCalendarEntry.getSummary());
                        calendarEntry.setSummaryOverride(updateCalendarEntry.getSummaryOverride());
                        calendarEntry.setTimezone(updateCalendarEntry.getTimezone());
                        calendarEntry.setSync_block(2);
                        // An updateTime supplied by the caller is kept; otherwise the edit is
                        // stamped with the current time.
                        if (updateCalendarEntry.getUpdateTime() == null) {
                            calendarEntry.setUpdateTime(System.currentTimeMillis());
                        } else {
                            calendarEntry.setUpdateTime(updateCalendarEntry.getUpdateTime());
                        }
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The transaction only logs a missing row, so the missing case is caught here
                    // and reported to the callback as an IllegalStateException.
                    CalendarEntry calendarEntry = findByLocalId(updateCalendarEntry.getLocalId(), realm);
                    if (calendarEntry == null) {
                        if (callback != null) {
                            callback.onError(new IllegalStateException(ERROR_INFO_UPDATE_NO_EXIST_OBJECT));
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onComplete(calendarEntry);
                    }
                    //尚未同步到服务端的日历按添加处理
                    if (calendarEntry.getCalendarId() == null || calendarEntry.getId() == null) {
                        addCalendarEntryToService(calendarEntry);
                    } else {
                        updateCalendarEntryToService(calendarEntry);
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
    }

    /**
     * Sends an entry that already has server ids, with false. The whole reply is taken as the
     * calendar info and no calendar_id is passed on, so the stored calendarId stays. A reply with
     * deleted true makes serviceUpdate remove the row.
     */
    private void updateCalendarEntryToService(final CalendarEntry calendarEntry) {
        if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
            APISync.updateCalendarToService(calendarEntry, new APISync.APISyncListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    serviceUpdate(calendarEntry.getLocalId(), jsonObject, null, null);
                }

                @Override
                public void onError() {
                    serviceUpdateError(calendarEntry.getLocalId());
                }
            }, false);
        }
    }


    /**
     * 删除操作并不是直接删除数据库的日历对象，而是将它的deleted设置为true(标记为删除)，
     * 服务端同步成功后才从数据库中移除。
     *
     * @param calendarEntry 需要删除的对象
     */
    @Override
    public void delete(CalendarEntry calendarEntry, final WriteCallback<CalendarEntry> callback) {
        // With defaultId 0, events are moved only if some row has localId 0. Otherwise they are
        // deleted together with the calendar.
        delete(calendarEntry, 0, callback);
    }

    /**
     * defaultId names the calendar that receives the events of the deleted one. The row itself is
     * looked up again inside the transaction by its localId.
     */
    public void delete(CalendarEntry calendarEntry, final long defaultId, final WriteCallback<CalendarEntry> callback) {
        if (calendarEntry == null) {
            Log.e(ErrorTag, "try to delete a not exist object");
        } else {
            final Long localId = calendarEntry.getLocalId();
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    //找到日历并标记为已经删除
                    CalendarEntry deleteCalendar = findByLocalId(localId, realm);
                    //该日历下的事件移到默认日历，没有默认日历则清除
                    RealmResults<Event> events = realm.where(Event.class).equalTo("localCalendarId", localId).findAll();
                    // Uses the private finder through the transaction's Realm, so even a default
                    // calendar already flagged deleted counts as present.
                    CalendarEntry defaultCalendar = findByLocalId(defaultId, realm);
                    if (defaultCalendar == null) {
                        // With no default calendar, clear removes every matched event from the
                        // Realm along with the result.
                        events.clear();
                    } else {
                        // From the end: a moved event drops out of the live result at once.
                        for (int i = events.size() - 1; i >= 0; i--) {
                            // With three events, i runs 2, 1, 0, so each get reads an index that
                            // is still inside the shrinking live result.
                            events.get(i).setLocalCalendarId(defaultId);
                        }
                    }
                    // The row is only flagged here. findAll hides it at once, but it stays stored
                    // until the server accepts the deletion.
                    deleteCalendar.setDeleted(true);
                    deleteCalendar.setSync_block(2);
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The entry passed to the callback and to the upload is built from the flagged
                    // row, read again on the DAO's thread.
                    CalendarEntry deletedCalendar = new CalendarEntry(findByLocalId(localId, realm));
                    if (callback != null) {
                        callback.onComplete(deletedCalendar);
                    }
                    if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                        APISync.updateCalendarToService(deletedCalendar, new APISync.APISyncListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Any success reply removes the row synchronously on this thread
                                // through the DAO's realm, whatever the reply holds.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        CalendarEntry calendar = findByLocalId(localId, realm);
                                        // The null check covers a row that is already gone, for
                                        // example one wiped by clearAll in the meantime.
                                        if (calendar != null) {
                                            calendar.removeFromRealm();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError() {
                                // On failure the row stays flagged deleted with sync_block 1, so
                                // findDirty returns it and the deletion is sent again.
                                serviceUpdateError(localId);
                            }
                        }, false);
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
    }

    /**
     * This private overload reads through the given Realm and does not filter on deleted.
     * Transactions and callbacks can therefore still reach a row after delete has flagged it.
     */
    private CalendarEntry findByLocalId(long localId,Realm realm) {
        return realm.where(CalendarEntry.class).equalTo("localId", localId).findFirst();
    }

    @Override
    public RealmResults<CalendarEntry> findAll() {
        // Only rows not marked deleted are returned, oldest createTime first. Every public finder
        // below but findDirty filters this result, so none of them returns a deleted row.
        RealmResults<CalendarEntry> calendarEntries =  realm.where(CalendarEntry.class).equalTo("deleted", false).findAll();
        // The sort is applied in place on the result that the caller receives.
        calendarEntries.sort("createTime", Sort.ASCENDING);
        return calendarEntries;
    }

    /**
     * Matches against id, which holds the server's uuid, so rows never confirmed by the server are
     * not found here.
     */
    public CalendarEntry findByUUID(String uuid) {
        findAll();
        return findAll().where().equalTo("id",uuid).findFirst();
    }

    /**
     * This public overload goes through findAll, so unlike the private one it returns null for a
     * row flagged deleted.
     */
    public CalendarEntry findByLocalId(long localId) {
        return findAll().where().equalTo("localId",localId).findFirst();
    }

    /**
     * 1 is the value left by a failed upload, deletions included. Rows still at 2, such as those
     * written while offline, are not included.
     */
    public RealmResults<CalendarEntry> findDirty() {
        return realm.where(CalendarEntry.class).equalTo("sync_block",1).findAll();
    }

    /**
     * 当添加一个日历对象时，需要判断该日历是否合法
     */
    private boolean isAddValid(CalendarEntry calendarEntry) {
        //目前判断是否合法并没限制条件
        return true;
    }

    /**
     * 当更新一个日历对象时，需要判断该日历是否合法
     */
    private boolean isUpdateValid(CalendarEntry calendarEntry) {
        //目前的判断条件也很简单，localId不能为0
        if (calendarEntry.getLocalId() == 0) {
            return false;
        }
        return true;
    }

    /**
     * The watcher is handed to each listener's constructor. Replies are applied synchronously with
     * serviceSyncUpdate on whatever thread the listener runs on, and no WriteCallback is involved.
     */
    public void updateToService(final CalendarEntry calendarEntry, APISync.APISyncTaskWatcher watcher) {
        if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
            // The localId is captured once, so both listeners update the row it names even if the
            // passed entry changes meanwhile.
            final Long calendarLocalId = calendarEntry.getLocalId();
            // The choice rests on calendarId alone. When it is null, the entry is sent with true
            // and the reply must carry calendar_id; otherwise it is sent with false and the whole
            // reply is taken as the calendar info.
            if (calendarEntry.getCalendarId() == null) {
                APISync.updateCalendarToService(calendarEntry, new APISync.APISyncListener(watcher) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (!jsonObject.isNull("calendarEntry") && !jsonObject.isNull("calendar_id")) {
                            try {
                                String calendarId = jsonObject.getString("calendar_id");
                                JSONObject calendarInfo = jsonObject.getJSONObject("calendarEntry");
                                serviceSyncUpdate(calendarLocalId, calendarInfo, calendarId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        serviceSyncUpdateError(calendarLocalId);
                    }
                }, true);
            } else if (VolleyManager.getInstance().isNetConnected() && UserInfo.getInstance().isLogin()) {
                APISync.updateCalendarToService(calendarEntry, new APISync.APISyncListener(watcher) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        serviceSyncUpdate(calendarLocalId, jsonObject, null);
                    }

                    @Override
                    public void onError() {
                        serviceSyncUpdateError(calendarLocalId);
                    }
                }, false);
            }
        }
    }

    /**
     * Inserts a calendar that came from the server. It gets a fresh localId, fields from
     * calendarInfo and the given calendarId, and sync_block 0, so findDirty never returns it for
     * upload.
     */
    public void addCalendarByJson(final JSONObject calendarInfo,
                                  final String calendarId, @Nullable final WriteCallback<CalendarEntry> callback) {

        final long currentTimeInMillis = newLocalId();

        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CalendarEntry calendarEntry = new CalendarEntry();
                if (calendarInfo != null) {
                    try {
                        calendarEntry.setLocalId(currentTimeInMillis);
                        // org.json's isNull is true for a missing key as well as for JSON null, so
                        // any absent field is stored as null. The server's uuid goes into id.
                        calendarEntry.setId(calendarInfo.isNull("uuid") ? null : calendarInfo.getString("uuid"));
                        calendarEntry.setVersion(calendarInfo.isNull("version") ? null : calendarInfo.getLong("version"));
                        calendarEntry.setEtag(calendarInfo.isNull("etag") ? null : calendarInfo.getString("etag"));
                        calendarEntry.setUpdateTime(calendarInfo.isNull("updateTime") ? null : calendarInfo.getLong("updateTime"));
                        calendarEntry.setCreateTime(calendarInfo.isNull("createTime") ? null : calendarInfo.getLong("createTime"));
                        calendarEntry.setSummary(calendarInfo.isNull("summary") ? null : calendarInfo.getString("summary"));
                        calendarEntry.setDescription(calendarInfo.isNull("description") ? null : calendarInfo.getString("description"));
                        calendarEntry.setLocation(calendarInfo.isNull("location") ? null : calendarInfo.getString("location"));
                        calendarEntry.setTimezone(calendarInfo.isNull("timezone") ? null : calendarInfo.getString("timezone"));
                        calendarEntry.setSummaryOverride(calendarInfo.isNull("summaryOverride") ? null : calendarInfo.getString("summaryOverride"));
                        calendarEntry.setColor(calendarInfo.isNull("color") ? null : calendarInfo.getString("color"));
                        calendarEntry.setHidden(calendarInfo.isNull("hidden") ? null : calendarInfo.getBoolean("hidden"));
                        calendarEntry.setSelected(calendarInfo.isNull("selected") ? null : calendarInfo.getBoolean("selected"));
                        calendarEntry.setAccessRole(calendarInfo.isNull("accessRole") ? null : calendarInfo.getString("accessRole"));
                        calendarEntry.setDefaultReminders(calendarInfo.isNull("defaultReminders") ? null : calendarInfo.getString("defaultReminders"));
                        calendarEntry.setNotificationSettings(calendarInfo.isNull("notificationSettings") ? null : calendarInfo.getString("notificationSettings"));
                        calendarEntry.setPrimary(calendarInfo.isNull("primary") ? null : calendarInfo.getBoolean("primary"));
                        // deleted is copied as sent. A calendar that arrives with deleted true is
                        // stored but hidden by findAll.
                        calendarEntry.setDeleted(calendarInfo.isNull("deleted") ? null : calendarInfo.getBoolean("deleted"));
                        calendarEntry.setCalendarId(calendarId);
                        calendarEntry.setSync_block(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                realm.copyToRealm(calendarEntry);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

                // The callback receives the row read through the DAO's realm, on the thread that
                // started the call.
                CalendarEntry calendarEntry = findByLocalId(currentTimeInMillis, realm);

                if (callback != null) {
                    callback.onComplete(calendarEntry);
                }

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                // The error is not logged here; it goes only to the callback, if one was given.
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });


    }

    /**
     * Synchronous counterpart of serviceUpdateError, used by updateToService. It runs on the
     * calling thread, so the new flag is visible as soon as the method returns.
     */
    public void serviceSyncUpdateError(long localId) {
        realm.beginTransaction();
        CalendarEntry calendarEntry = findByLocalId(localId,realm);
        if (calendarEntry == null) {
            Log.e(ErrorTag, "try to update a not exist object");
            // A transaction was already opened, so it has to be cancelled. Leaving it open would
            // block every later write on this Realm.
            realm.cancelTransaction();
        } else {
            calendarEntry.setSync_block(1);
            realm.commitTransaction();
        }
    }

    /**
     * Synchronous version of serviceUpdate, with no callback. The row is found through the private
     * finder, so a row already flagged deleted locally is still updated or removed.
     */
    public void serviceSyncUpdate(long localId, final JSONObject calendarInfo, @Nullable String calendarId) {
        if (calendarInfo == null) {
            Log.e("CalendarEntry error", "calendarEntry info is null");
        } else {
            realm.beginTransaction();
            CalendarEntry calendarEntry = findByLocalId(localId,realm);//不要用findById，因为缺乏ID
            if (calendarEntry == null) {
                Log.e(ErrorTag, "try to update a not exist object");
                realm.cancelTransaction();
            } else {
                // sync_block is cleared first, so the row counts as synced even if a later JSON
                // read fails.
                calendarEntry.setSync_block(0);
                // A null calendarId keeps the stored one. This is the case for replies to rows
                // that were already on the server.
                if (calendarId != null) {
                    if (calendarEntry.getCalendarId() == null || calendarEntry.getCalendarId() != calendarId) {
                        calendarEntry.setCalendarId(calendarId);
                    }
                }
                try {

                    // optBoolean defaults to false, so a reply without a deleted key is applied as
                    // data. Only an explicit true removes the row.
                    if (!calendarInfo.optBoolean("deleted", false)) {
                        // Each field in the reply replaces the local value, nulls included, so the
                        // server copy overrides any local edit made since the upload.
                        calendarEntry.setId(calendarInfo.isNull("uuid") ? null : calendarInfo.getString("uuid"));
                        calendarEntry.setVersion(calendarInfo.isNull("version") ? null : calendarInfo.getLong("version"));
                        calendarEntry.setEtag(calendarInfo.isNull("etag") ? null : calendarInfo.getString("etag"));
                        calendarEntry.setUpdateTime(calendarInfo.isNull("updateTime") ? null : calendarInfo.getLong("updateTime"));
                        calendarEntry.setCreateTime(calendarInfo.isNull("createTime") ? null : calendarInfo.getLong("createTime"));
                        calendarEntry.setSummary(calendarInfo.isNull("summary") ? null : calendarInfo.getString("summary"));
                        calendarEntry.setDescription(calendarInfo.isNull("description") ? null : calendarInfo.getString("description"));
                        calendarEntry.setLocation(calendarInfo.isNull("location") ? null : calendarInfo.getString("location"));
                        calendarEntry.setTimezone(calendarInfo.isNull("timezone") ? null : calendarInfo.getString("timezone"));
                        calendarEntry.setSummaryOverride(calendarInfo.isNull("summaryOverride") ? null : calendarInfo.getString("summaryOverride"));
                        calendarEntry.setColor(calendarInfo.isNull("color") ? null : calendarInfo.getString("color"));
                        calendarEntry.setHidden(calendarInfo.isNull("hidden") ? null : calendarInfo.getBoolean("hidden"));
                        calendarEntry.setSelected(calendarInfo.isNull("selected") ? null : calendarInfo.getBoolean("selected"));
                        calendarEntry.setAccessRole(calendarInfo.isNull("accessRole") ? null : calendarInfo.getString("accessRole"));
                        calendarEntry.setDefaultReminders(calendarInfo.isNull("defaultReminders") ? null : calendarInfo.getString("defaultReminders"));
                        calendarEntry.setNotificationSettings(calendarInfo.isNull("notificationSettings") ? null : calendarInfo.getString("notificationSettings"));
                        calendarEntry.setPrimary(calendarInfo.isNull("primary") ? null : calendarInfo.getBoolean("primary"));
                        // Only false or null can be stored here, since a reply with deleted true
                        // took the other branch.
                        calendarEntry.setDeleted(calendarInfo.isNull("deleted") ? null : calendarInfo.getBoolean("deleted"));
                    } else {
                        calendarEntry.removeFromRealm();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                realm.commitTransaction();
            }
        }
    }

    /**
     * Runs asynchronously without a callback. A findDirty call made right after this may not yet
     * see the row at sync_block 1.
     */
    public void serviceUpdateError(final long localId) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CalendarEntry calendarEntry = findByLocalId(localId,realm);
                if (calendarEntry == null) {
                    Log.e(ErrorTag, "try to update a not exist object");
                } else {
                    calendarEntry.setSync_block(1);
                }
            }
        });
    }

    /**
     * Removes every CalendarEntry row, including flagged and unsynced ones, and leaves Event rows
     * alone. Failures are only printed.
     */
    public void clearAll() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(CalendarEntry.class);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {

            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    /**
     * Applies a server reply to the row with this localId asynchronously. The outcome goes to the
     * callback's onServiceSyncComplete or onServiceSyncError, not to onComplete.
     */
    public void serviceUpdate(final long localId, final JSONObject calendarInfo, @Nullable final String calendarId
            , @Nullable final WriteCallback<CalendarEntry> callback) {

        if (calendarInfo == null) {
            Log.e("CalendarEntry error", "calendarEntry info is null");
        } else {
            // This snapshot is taken before any write, through the public finder. It lets the
            // deleted branch still hand the callback an entry after the row has been removed.
            final CalendarEntry calendarEntry = new CalendarEntry(findByLocalId(localId));
            if (!calendarInfo.optBoolean("deleted", false)) {
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        CalendarEntry calendarEntry = findByLocalId(localId,realm);//不要用findById，因为缺乏ID
                        if (calendarEntry == null) {
                            Log.e(ErrorTag, "try to update a not exist object");
                        } else {
                            // sync_block is cleared inside the same transaction as the field copy,
                            // so the row never shows as synced with stale fields.
                            calendarEntry.setSync_block(0);
                            if (calendarId != null) {
                                if (calendarEntry.getCalendarId() == null || calendarEntry.getCalendarId() != calendarId) {
                                    calendarEntry.setCalendarId(calendarId);
                                }
                            }
                            if (calendarInfo != null) {
                                try {
                                    calendarEntry.setId(calendarInfo.isNull("uuid") ? null : calendarInfo.getString("uuid"));
                                    calendarEntry.setVersion(calendarInfo.isNull("version") ? null : calendarInfo.getLong("version"));
                                    calendarEntry.setEtag(calendarInfo.isNull("etag") ? null : calendarInfo.getString("etag"));
                                    calendarEntry.setUpdateTime(calendarInfo.isNull("updateTime") ? null : calendarInfo.getLong("updateTime"));
                                    calendarEntry.setCreateTime(calendarInfo.isNull("createTime") ? null : calendarInfo.getLong("createTime"));
                                    calendarEntry.setSummary(calendarInfo.isNull("summary") ? null : calendarInfo.getString("summary"));
                                    calendarEntry.setDescription(calendarInfo.isNull("description") ? null : calendarInfo.getString("description"));
                                    calendarEntry.setLocation(calendarInfo.isNull("location") ? null : calendarInfo.getString("location"));
                                    calendarEntry.setTimezone(calendarInfo.isNull("timezone") ? null : calendarInfo.getString("timezone"));
                                    calendarEntry.setSummaryOverride(calendarInfo.isNull("summaryOverride") ? null : calendarInfo.getString("summaryOverride"));
                                    calendarEntry.setColor(calendarInfo.isNull("color") ? null : calendarInfo.getString("color"));
                                    calendarEntry.setHidden(calendarInfo.isNull("hidden") ? null : calendarInfo.getBoolean("hidden"));
                                    calendarEntry.setSelected(calendarInfo.isNull("selected") ? null : calendarInfo.getBoolean("selected"));
                                    calendarEntry.setAccessRole(calendarInfo.isNull("accessRole") ? null : calendarInfo.getString("accessRole"));
                                    calendarEntry.setDefaultReminders(calendarInfo.isNull("defaultReminders") ? null : calendarInfo.getString("defaultReminders"));
                                    calendarEntry.setNotificationSettings(calendarInfo.isNull("notificationSettings") ? null : calendarInfo.getString("notificationSettings"));
                                    calendarEntry.setPrimary(calendarInfo.isNull("primary") ? null : calendarInfo.getBoolean("primary"));
                                    calendarEntry.setDeleted(calendarInfo.isNull("deleted") ? null : calendarInfo.getBoolean("deleted"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        // The row is read again on the DAO's thread after the async commit, so the
                        // callback sees the stored server values.
                        CalendarEntry calendarEntry = findByLocalId(localId,realm);
                        if (callback != null) {
                            callback.onServiceSyncComplete(calendarEntry);
                        }
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onServiceSyncError(error);
                        }
                    }
                });
            } else {
                // The server reported the calendar as deleted, so the local row is removed
                // whatever its local state or sync_block.
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        CalendarEntry calendarEntry = findByLocalId(localId,realm);
                        calendarEntry.removeFromRealm();
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            // The callback receives the snapshot taken before removal, since the
                            // row no longer exists in the Realm.
                            callback.onServiceSyncComplete(calendarEntry);
                        }
                    }
                }, new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        if (callback != null) {
                            callback.onServiceSyncError(error);
                        }
                    }
                });
            }
        }
    }
}
