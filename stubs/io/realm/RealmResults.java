/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
import java.util.AbstractList;
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    public E get(int i) { throw new UnsupportedOperationException("skeleton"); }
    public int size() { throw new UnsupportedOperationException("skeleton"); }
    public RealmQuery<E> where() { throw new UnsupportedOperationException("skeleton"); }
    public void addChangeListener(RealmChangeListener l) { throw new UnsupportedOperationException("skeleton"); }
    public void clear() { throw new UnsupportedOperationException("skeleton"); }
    public void sort(String f, Sort s) { throw new UnsupportedOperationException("skeleton"); }
}
