/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
public class Realm {
    public static Realm getInstance(RealmConfiguration config) { throw new UnsupportedOperationException("skeleton"); }
    public interface Transaction {
        void execute(Realm realm);
        interface OnSuccess { void onSuccess(); }
        interface OnError { void onError(Throwable error); }
    }
    public <E extends RealmObject> RealmQuery<E> where(Class<E> c) { throw new UnsupportedOperationException("skeleton"); }
    public void beginTransaction() { throw new UnsupportedOperationException("skeleton"); }
    public void cancelTransaction() { throw new UnsupportedOperationException("skeleton"); }
    public void commitTransaction() { throw new UnsupportedOperationException("skeleton"); }
    public void clear(Class<? extends RealmObject> c) { throw new UnsupportedOperationException("skeleton"); }
    public void close() { throw new UnsupportedOperationException("skeleton"); }
    public <E extends RealmObject> E copyToRealm(E o) { throw new UnsupportedOperationException("skeleton"); }
    public void executeTransaction(Transaction t) { throw new UnsupportedOperationException("skeleton"); }
    public void executeTransactionAsync(Transaction t) { throw new UnsupportedOperationException("skeleton"); }
    public void executeTransactionAsync(Transaction t, Transaction.OnSuccess s, Transaction.OnError e) { throw new UnsupportedOperationException("skeleton"); }
}
