/*
 * Callback that a DateChangeRegister calls on each registered watcher, without arguments.
 */
package com.fenrenix.yoko.general;

public interface IDateChangeRegister  {
    public  void onDateChanged();
}
