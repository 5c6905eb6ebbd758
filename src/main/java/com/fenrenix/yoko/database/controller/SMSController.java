/*
 * SMS operations over the inherited dao: each method forwards its arguments to the matching dao
 * call. None of the localId checks that the event and calendar-entry controllers make are done
 * here, so any validation rests with the dao.
 */
package com.fenrenix.yoko.database.controller;

import com.fenrenix.yoko.database.dao.SMSDao;
import com.fenrenix.yoko.database.module.SMS;
import com.fenrenix.yoko.database.tools.WriteCallback;

import io.realm.Realm;
import io.realm.RealmResults;

public class SMSController extends BaseController<SMSDao> {

    public SMSController(Realm realm, final String userId) {
        super(realm, userId);
    }

    public void add(SMS sms, WriteCallback<SMS> callback) {
        dao.add(sms, callback);
    }

    public void update(SMS sms, WriteCallback<SMS> callback) {

        dao.update(sms, callback);
    }

    public void delete(SMS sms, WriteCallback<SMS> callback) {
        dao.delete(sms, callback);
    }

    public RealmResults<SMS> findAll() {

        return dao.findAll();
    }

    public void clearAll(){
        dao.clearAll();
    }
}
