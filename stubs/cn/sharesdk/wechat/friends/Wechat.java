/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.wechat.friends;
public class Wechat { public static final String NAME = "Wechat"; }
