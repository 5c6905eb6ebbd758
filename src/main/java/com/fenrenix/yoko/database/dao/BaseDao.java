package com.fenrenix.yoko.database.dao;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * Shared base for the Realm DAOs. Subclasses use the Realm given at construction and these log
 * messages.
 */
public abstract class BaseDao<T extends RealmObject> implements DaoBaseOperations<T> {

    protected Realm realm;
    protected String ErrorTag;

    protected static final String ERROR_INFO_ADD_VALIDATION_CHECK_DENY = "try to add a invalid object";
    protected static final String ERROR_INFO_UPDATE_VALIDATION_CHECK_DENY = "try to update a invalid object";
    protected static final String ERROR_INFO_UPDATE_NO_EXIST_OBJECT = "try to update a not exist object";
    protected static final String ERROR_INFO_DELETE_NO_EXIST_OBJECT = "try to delete a not exist object";

    /**
     * The localId last given to a new row, shared by every DAO.
     */
    private static long lastLocalId;

    public BaseDao(Realm realm) {

        this.realm = realm;
        // The tag includes the runtime subclass, so each DAO logs under its own class name rather
        // than BaseDao's.
        this.ErrorTag = "RealmDao " + getClass();
    }

    /**
     * A new row's localId: the current time in milliseconds, or one more than the last one given
     * when that is not behind it yet, so rows added within one millisecond get keys of their own.
     */
    protected static synchronized long newLocalId() {
        lastLocalId = Math.max(lastLocalId + 1, System.currentTimeMillis());
        return lastLocalId;
    }
}
