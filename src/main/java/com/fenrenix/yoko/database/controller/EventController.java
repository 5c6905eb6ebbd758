/*
 * Event operations over the inherited dao, mostly one-to-one forwards. add refuses an event whose
 * localId is not 0, and update refuses one whose localId is 0. Either refusal logs under ErrorTag
 * and skips both the dao and the callback. The JSON, service and delete calls are forwarded
 * unchecked.
 */
package com.fenrenix.yoko.database.controller;

import android.util.Log;

import com.fenrenix.yoko.database.dao.EventDao;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.tools.WriteCallback;
import com.fenrenix.yoko.network.API.APISync;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Date;

import org.json.JSONObject;

public class EventController extends BaseController<EventDao> {

    public EventController(Realm realm, final String userId) {
        super(realm, userId);
    }

    public void add(Event event, WriteCallback<Event> callback) {

        if (event.getLocalId() != 0) {
            Log.e(ErrorTag, "localId must be default value when adding a new object");
            return;
        }

        dao.add(event, callback);
    }

    /**
     * The dao builds the event from JSON and links it to calendarLocalId; no localId check happens
     * here.
     */
    public void addEventByJson(long calendarLocalId, JSONObject eventJson, WriteCallback<Event> callback) {

        dao.addEventByJson(calendarLocalId, eventJson, callback);
    }

    /**
     * Both ids go to serviceUpdate unchecked, so a localId of 0 is not refused as it is in update.
     */
    public void updateByJson(long localId, long calendarLocalId, JSONObject eventJson, WriteCallback<Event> callback) {
        dao.serviceUpdate(localId, calendarLocalId, eventJson, callback);
    }

    public void update(Event event, WriteCallback<Event> callback) {

        if (event.getLocalId() == 0) {
            Log.e(ErrorTag, "localId must not be default value when updating an object");
            return;
        }

        dao.update(event, callback);
    }

    public void updateToService(Event event, APISync.APISyncTaskWatcher watcher){
        dao.updateToService(event, watcher);
    }

    /**
     * No localId check: the dao receives the event exactly as given.
     */
    public void deleteByEvent(Event event, WriteCallback<Event> callback) {
        dao.delete(event, callback);
    }

    public RealmResults<Event> findDirtyEvent() {

        return dao.findDirty();
    }

    /**
     * Delegates to the four-argument form with a null type.
     */
    public RealmResults<Event> findByTimeInterval(Date timeStart, Date timeEnd, long calendarLocalId) {

        return findByTimeInterval(timeStart, timeEnd, calendarLocalId, null);
    }

    /**
     * type is a boxed Long so that it can be null; the time range, calendar and type are all
     * handed to the dao to apply.
     */
    public RealmResults<Event> findByTimeInterval(Date timeStart, Date timeEnd, long calendarLocalId, Long  type) {

        return dao.findByTimeInterval(timeStart, timeEnd, calendarLocalId, type);
    }

    public RealmResults<Event> findAll() {

        return dao.findAll();
    }

    public Event findEventByLocalId(long id) {

        return dao.findByLocalId(id);
    }

    public void clearAll(){
        dao.clearAll();
    }

    public Event findEventByUUID(String id) {

        return dao.findByUUID(id);
    }
}
