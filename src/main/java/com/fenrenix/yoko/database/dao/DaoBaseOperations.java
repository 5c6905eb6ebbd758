/*
 * Package-private contract implemented by BaseDao: add, update and delete report through a
 * WriteCallback, and findAll returns Realm RealmResults of type T.
 */
package com.fenrenix.yoko.database.dao;

import com.fenrenix.yoko.database.tools.WriteCallback;

import io.realm.RealmObject;
import io.realm.RealmResults;

interface DaoBaseOperations<T extends RealmObject> {

    void add(T obj, WriteCallback<T> callback);
    void update(T obj, WriteCallback<T> callback);
    void delete(T obj, WriteCallback<T> callback);
    RealmResults<T> findAll();
}
