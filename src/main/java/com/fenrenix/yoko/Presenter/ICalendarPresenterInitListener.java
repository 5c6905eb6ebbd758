/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.Presenter;
public interface ICalendarPresenterInitListener { void onCalendarInitFinish(); void onCalendarInitFalse(Exception e); }
