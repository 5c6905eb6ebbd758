/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
import java.util.Date;
public class RealmQuery<E extends RealmObject> {
    public E findFirst() { throw new UnsupportedOperationException("skeleton"); }
    public RealmResults<E> findAll() { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> beginGroup() { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> endGroup() { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> or() { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> equalTo(String f, boolean v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> equalTo(String f, String v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> equalTo(String f, long v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> equalTo(String f, Long v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> equalTo(String f, Integer v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> greaterThan(String f, Date v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> lessThan(String f, Date v) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> isNull(String f) { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> isNotNull(String f) { throw new UnsupportedOperationException("skeleton"); }
}
