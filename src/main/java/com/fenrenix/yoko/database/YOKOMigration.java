/*
 * Realm migration hook called with the old and new schema versions; its body makes no schema
 * changes.
 */
package com.fenrenix.yoko.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class YOKOMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
