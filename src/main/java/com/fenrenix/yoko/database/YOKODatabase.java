/*
 * Bundles the data-access controllers for one user: the constructor hands the same Realm instance
 * and userId to the event, calendar-entry and SMS controllers. Callers reach the controllers
 * through the getters, and close shuts the shared Realm once all three are no longer needed.
 */
package com.fenrenix.yoko.database;

import com.fenrenix.yoko.database.controller.CalendarEntryController;
import com.fenrenix.yoko.database.controller.EventController;
import com.fenrenix.yoko.database.controller.SMSController;

import io.realm.Realm;

public class YOKODatabase {

    private Realm realm;
    private String userId;

    private EventController eventController;
    private CalendarEntryController calendarEntryController;

    private SMSController smsController;

    public YOKODatabase(Realm realm, String userId) {
        this.realm = realm;
        this.userId = userId;

        eventController = new EventController(realm, userId);
        calendarEntryController = new CalendarEntryController(realm, userId);

        smsController = new SMSController(realm, userId);

    }

    public EventController getEventController() {
        return eventController;
    }

    public CalendarEntryController getCalendarEntryController() {
        return calendarEntryController;
    }

    public SMSController getSmsController() { return smsController; }

    /**
     * Closes the one Realm that every controller here was built with; the controller fields
     * themselves are kept as they are.
     */
    public void close() {
        realm.close();
    }
}
