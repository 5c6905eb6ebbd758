/* Stand-in for the io.realm library, which can't run on the JVM: a query over the stored rows of one
 * class (or over a RealmResults), matching fields by name; AND binds tighter than or(). */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    final Realm.Store store;
    final Class<E> type;
    private final RealmResults<E> parent;
    /** Open groups, innermost first; a group is a list of alternatives, each a list of conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();

    RealmQuery(Realm.Store store, Class<E> type, RealmResults<E> parent) {
        this.store = store;
        this.type = type;
        this.parent = parent;
        beginGroup();
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmQuery<E> beginGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> equalTo(String f, boolean v) {
        return equal(f, v);
    }

    public RealmQuery<E> equalTo(String f, String v) {
        return equal(f, v);
    }

    public RealmQuery<E> equalTo(String f, long v) {
        return equal(f, v);
    }

    public RealmQuery<E> equalTo(String f, Long v) {
        return equal(f, v);
    }

    public RealmQuery<E> equalTo(String f, Integer v) {
        return equal(f, v);
    }

    public RealmQuery<E> greaterThan(String f, Date v) {
        return test(f, x -> x != null && ((Date) x).after(v));
    }

    public RealmQuery<E> lessThan(String f, Date v) {
        return test(f, x -> x != null && ((Date) x).before(v));
    }

    public RealmQuery<E> isNull(String f) {
        return test(f, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String f) {
        return test(f, Objects::nonNull);
    }

    /** Numbers compare by value, so an Integer field equals a long argument. */
    private RealmQuery<E> equal(String f, Object v) {
        return test(f, x -> x instanceof Number && v instanceof Number
                ? ((Number) x).longValue() == ((Number) v).longValue() : Objects.equals(x, v));
    }

    private RealmQuery<E> test(String name, Predicate<Object> condition) {
        Field f = Realm.Store.field(type, name);
        return add(o -> condition.test(Realm.Store.get(f, o)));
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object o) {
        for (List<Predicate<Object>> alternative : group) {
            if (alternative.stream().allMatch(condition -> condition.test(o))) {
                return true;
            }
        }
        return false;
    }

    /** The matching rows now, in stored order (or the parent results' order). */
    List<E> evaluate() {
        synchronized (store) {
            List<E> rows = parent != null ? new ArrayList<>(parent) : store.all(type);
            List<List<Predicate<Object>>> root = groups.getLast();
            rows.removeIf(o -> !matches(root, o));
            return rows;
        }
    }
}
