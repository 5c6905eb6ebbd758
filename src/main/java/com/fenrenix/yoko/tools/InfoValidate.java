/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.tools;
public class InfoValidate { public static boolean isPhoneValid(String p) { throw new UnsupportedOperationException("skeleton"); } }
