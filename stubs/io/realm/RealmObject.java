/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
public abstract class RealmObject { public void removeFromRealm() { throw new UnsupportedOperationException("skeleton"); } }
