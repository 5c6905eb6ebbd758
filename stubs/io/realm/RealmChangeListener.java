/* Stand-in for the io.realm library, which can't run on the JVM:
 * called on its Looper after a commit that touched the class of the results it listens to. */
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
