/* Stand-in for the io.realm library, which can't run on the JVM: live query results, which run
 * their query again when read after a commit or rollback on their store. */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private String sortField;
    private Sort sortOrder;
    private List<E> rows;
    private long stamp;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        stamp = query.store.stamp - 1;
    }

    private List<E> rows() {
        synchronized (query.store) {
            if (stamp != query.store.stamp) {
                rows = query.evaluate();
                sort();
                stamp = query.store.stamp;
            }
            return rows;
        }
    }

    @Override
    public E get(int i) {
        return rows().get(i);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(query.store, query.type, this);
    }

    /** Calls the listener on this thread's Looper after each commit that touches this class. */
    public void addChangeListener(RealmChangeListener listener) {
        query.store.listen(query.type, listener);
    }

    /** Deletes these rows from the store; needs a write transaction. */
    @Override
    public void clear() {
        synchronized (query.store) {
            for (E o : new ArrayList<>(rows())) {
                o.removeFromRealm();
            }
            rows.clear();
        }
    }

    /** Sorts in place (nulls first when ascending); later re-runs keep this order. */
    public void sort(String field, Sort order) {
        synchronized (query.store) {
            sortField = field;
            sortOrder = order;
            rows();
            sort();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sort() {
        if (sortField != null) {
            Field f = Realm.Store.field(query.type, sortField);
            Comparator<E> order = Comparator.comparing(o -> (Comparable) Realm.Store.get(f, o),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
    }
}
