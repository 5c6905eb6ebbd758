/*
 * Callback that SystemTimeReigster calls on each registered watcher, without arguments.
 */
package com.fenrenix.yoko.general;

public interface ISystemTimeChangeRegister {
    public  void  onSystemTimeChanged();
}
