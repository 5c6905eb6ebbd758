/* Stand-in for the io.realm library, which can't run on the JVM:
 * the handle a migration is given (rows are kept field by field, so there is nothing to rewrite). */
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }
}
