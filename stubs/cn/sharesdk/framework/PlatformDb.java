/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.framework;
public class PlatformDb { public String getUserIcon() { throw new UnsupportedOperationException("skeleton"); } public String getUserId() { throw new UnsupportedOperationException("skeleton"); } public String getUserName() { throw new UnsupportedOperationException("skeleton"); } public String getToken() { throw new UnsupportedOperationException("skeleton"); } public String getUserGender() { throw new UnsupportedOperationException("skeleton"); } }
