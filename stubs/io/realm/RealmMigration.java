/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
public interface RealmMigration { void migrate(DynamicRealm realm, long oldVersion, long newVersion); }
