package com.fenrenix.yoko.database.dao;

import android.util.Log;

import com.fenrenix.yoko.database.module.SMS;
import com.fenrenix.yoko.database.tools.WriteCallback;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * DAO for SMS rows, keyed by tag. Messages stay on the phone: nothing is pushed to the server, so
 * only the callbacks' onComplete and onError are called.
 */
public class SMSDao extends BaseDao<SMS> {

    public SMSDao(Realm realm) {
        super(realm);
    }

    @Override
    public void add(final SMS sms, final WriteCallback<SMS> callback) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(sms);
            }
        }, sms.getTag(), callback);
    }

    /**
     * Insert-or-update by tag: an existing row takes the body, date and address of the given one.
     */
    @Override
    public void update(final SMS sms, final WriteCallback<SMS> callback) {
        write(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SMS stored = findByTag(sms.getTag(), realm);
                if (stored == null) {
                    realm.copyToRealm(sms);
                } else {
                    stored.setBody(sms.getBody());
                    stored.setDate(sms.getDate());
                    stored.setAddress(sms.getAddress());
                }
            }
        }, sms.getTag(), callback);
    }

    /**
     * Deletes the row with this tag; onComplete gets the given object, as the row is gone.
     */
    @Override
    public void delete(final SMS sms, final WriteCallback<SMS> callback) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SMS stored = findByTag(sms.getTag(), realm);
                if (stored == null) {
                    Log.e(ErrorTag, ERROR_INFO_DELETE_NO_EXIST_OBJECT);
                } else {
                    stored.removeFromRealm();
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onComplete(sms);
                }
            }
        }, onError(callback));
    }

    @Override
    public RealmResults<SMS> findAll() {
        return realm.where(SMS.class).findAll();
    }

    public void clearAll() {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.clear(SMS.class);
            }
        });
    }

    /**
     * Runs the write and hands the stored row, read back on this DAO's Realm, to onComplete.
     */
    private void write(Realm.Transaction transaction, final String tag, final WriteCallback<SMS> callback) {
        realm.executeTransactionAsync(transaction, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onComplete(findByTag(tag, realm));
                }
            }
        }, onError(callback));
    }

    private Realm.Transaction.OnError onError(final WriteCallback<SMS> callback) {
        return new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };
    }

    private SMS findByTag(String tag, Realm realm) {
        return realm.where(SMS.class).equalTo("tag", tag).findFirst();
    }
}
