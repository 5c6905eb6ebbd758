/*
 * Realm module that names Event, CalendarEntry and SMS as its classes, so a configuration using it
 * holds just these three models.
 */
package com.fenrenix.yoko.database;

import com.fenrenix.yoko.database.module.CalendarEntry;
import com.fenrenix.yoko.database.module.Event;
import com.fenrenix.yoko.database.module.SMS;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        Event.class,
        CalendarEntry.class,
        SMS.class,
})
public class YOKOModules {
}
