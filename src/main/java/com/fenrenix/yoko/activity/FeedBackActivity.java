/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.activity;
public class FeedBackActivity extends BaseActivity { }
