/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.framework;
public class Platform { public PlatformDb getDb() { throw new UnsupportedOperationException("skeleton"); } public String getName() { throw new UnsupportedOperationException("skeleton"); } }
