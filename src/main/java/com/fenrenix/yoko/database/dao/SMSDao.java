/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.database.dao;
import com.fenrenix.yoko.database.module.SMS;
import com.fenrenix.yoko.database.tools.WriteCallback;
import io.realm.Realm;
import io.realm.RealmResults;
public class SMSDao extends BaseDao<SMS> {
    public SMSDao(Realm realm) { super(realm); }
    public void add(SMS s, WriteCallback<SMS> c) { throw new UnsupportedOperationException("skeleton"); }
    public void update(SMS s, WriteCallback<SMS> c) { throw new UnsupportedOperationException("skeleton"); }
    public void delete(SMS s, WriteCallback<SMS> c) { throw new UnsupportedOperationException("skeleton"); }
    public RealmResults<SMS> findAll() { throw new UnsupportedOperationException("skeleton"); }
    public void clearAll() { throw new UnsupportedOperationException("skeleton"); }
}
