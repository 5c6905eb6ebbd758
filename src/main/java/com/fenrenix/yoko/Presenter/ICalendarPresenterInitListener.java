/*
 * Told once when CalendarPresenter's initialisation succeeds or fails.
 */
package com.fenrenix.yoko.Presenter;
public interface ICalendarPresenterInitListener { void onCalendarInitFinish(); void onCalendarInitFail(Exception e); }
