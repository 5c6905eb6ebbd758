/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package cn.sharesdk.tencent.qq;
public class QQ { public static final String NAME = "QQ"; }
