/*
 * Calendar-entry operations over the inherited dao, each forwarding to one dao method. The
 * object-based add, addSynchronously and update calls enforce the localId rule: a new entry must
 * still have localId 0, and a stored one must not. A rejected call logs under ErrorTag and returns
 * without touching the dao or the callback. The JSON, service and delete calls are forwarded with
 * no such check. The calendarId overloads write calendarId onto the entry before delegating.
 */
package com.fenrenix.yoko.database.controller;

import android.util.Log;

import com.fenrenix.yoko.database.dao.CalendarEntryDao;
import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.tools.WriteCallback;
import com.fenrenix.yoko.network.API.APISync;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class CalendarEntryController extends BaseController<CalendarEntryDao> {

    public CalendarEntryController(Realm realm, final String userId) {
        super(realm, userId);
    }

    public void add(CalendarEntry calendarEntry, WriteCallback<CalendarEntry> callback) {

        // A nonzero localId is refused here, so only entries that still carry the default key
        // reach dao.add.
        if (calendarEntry.getLocalId() != 0) {
            Log.e(ErrorTag, "localId must be default value when adding a new object");
            return;
        }

        dao.add(calendarEntry, callback);
    }

    /**
     * The dao builds the entry from JSON, so no localId check can run at this level.
     */
    public void add(JSONObject entryJson, String calendarId, WriteCallback<CalendarEntry> callback) {
        dao.addCalendarByJson(entryJson, calendarId, callback);
    }

    /**
     * Returns null when rejected. Otherwise returns whatever the dao's addSynchronously yields. The
     * callback is not called on rejection.
     */
    public Long addSynchronously(CalendarEntry calendarEntry, WriteCallback callback) {

        if (calendarEntry.getLocalId() != 0) {
            Log.e(ErrorTag, "localId must be default value when adding a new object");
            return null;
        }

        return dao.addSynchronously(calendarEntry, callback);
    }

    /**
     * calendarId is set before add runs its localId check, so the entry keeps the new calendarId
     * even when the add is then rejected.
     */
    public void add(CalendarEntry calendarEntry, String calendarId, WriteCallback<CalendarEntry> callback) {

        calendarEntry.setCalendarId(calendarId);
        add(calendarEntry, callback);
    }

    public void update(CalendarEntry calendarEntry, WriteCallback<CalendarEntry> callback) {

        if (calendarEntry.getLocalId() == 0) {
            Log.e(ErrorTag, "localId must not be default value when updating an object");
            return;
        }

        dao.update(calendarEntry, callback);
    }

    /**
     * Reports through an APISyncTaskWatcher instead of a WriteCallback, and makes no localId
     * check.
     */
    public void updateToService(CalendarEntry calendarEntry, APISync.APISyncTaskWatcher watcher){
        dao.updateToService(calendarEntry, watcher);
    }
    public void updateByJson(long localId, JSONObject calendarJson, String calendarId, WriteCallback<CalendarEntry> callback) {
        dao.serviceUpdate(localId, calendarJson, calendarId, callback);
    }

    /**
     * As with the add overload, the calendarId is written before the check in update, so a
     * rejected update still changes the entry.
     */
    public void update(CalendarEntry calendarEntry, String calendarId, WriteCallback<CalendarEntry> callback) {

        calendarEntry.setCalendarId(calendarId);
        update(calendarEntry, callback);
    }

    /**
     * defaultId is passed to the dao unchanged; the two-argument overload supplies 0.
     */
    public void deleteByCalendarEntry(CalendarEntry entry, long defaultId,  WriteCallback<CalendarEntry> callback) {

        dao.delete(entry, defaultId , callback);
    }

    /**
     * Same as the three-argument form with defaultId 0.
     */
    public void deleteByCalendarEntry(CalendarEntry entry, WriteCallback<CalendarEntry> callback) {

        deleteByCalendarEntry(entry, 0L , callback);
    }

    public RealmResults<CalendarEntry> findAll() {

        return dao.findAll();
    }

    public void clearAll(){
        dao.clearAll();
    }

    public CalendarEntry findByUUID(String uuid) {

        return dao.findByUUID(uuid);
    }

    public CalendarEntry findByLocalId(long primaryKey) {

        return dao.findByLocalId(primaryKey);
    }

    /**
     * Returns the dao's findDirty results as they are; the controller adds no filter of its own.
     */
    public RealmResults<CalendarEntry> findDirtyCalendarEntry() {

        return dao.findDirty();
    }

}
