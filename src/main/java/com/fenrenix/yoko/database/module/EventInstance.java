/*
 * Realm-stored pair of begin and end times, with no accessors.
 */
package com.fenrenix.yoko.database.module;

import io.realm.RealmObject;

public class EventInstance extends RealmObject {
    private Long timeBegin;
    private Long timeEnd;

}
