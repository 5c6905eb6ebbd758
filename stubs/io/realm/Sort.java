/* Stand-in for the io.realm library, which can't run on the JVM:
 * sort order of RealmResults.sort. */
package io.realm;

public enum Sort { ASCENDING, DESCENDING }
