/* Stand-in for the io.realm library, which can't run on the JVM:
 * base class of the stored model classes. */
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, set when it is stored or loaded. */
    Realm.Store store;

    /** Deletes this stored object; needs a write transaction. */
    public void removeFromRealm() {
        if (store == null) {
            throw new IllegalStateException("object is not stored in a Realm");
        }
        store.remove(this);
    }
}
