/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
public class DynamicRealm {}
