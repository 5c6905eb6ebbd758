/* Stand-in for the io.realm library, which can't run on the JVM:
 * called when a store is opened with a higher schema version than the one it was saved with. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
