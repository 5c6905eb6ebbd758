/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.sina.weibo;
public class SinaWeibo { public static final String NAME = "SinaWeibo"; }
