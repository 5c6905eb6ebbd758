/*
 * Keeps an ordered list of watchers of one type; subclasses walk getRegisters() in notifyWatchers
 * and call each watcher with the passed data.
 */
package com.fenrenix.yoko.general;

import java.util.ArrayList;
import java.util.List;

public abstract  class  AbstractGeneralRegister<T> {
    private List<T> registers = new ArrayList<T>();

    public void registerWatcher(T watcher) {
        registers.add(watcher);
    }

    public  void unregisterWatch(  T watcher) {
        registers.remove(watcher);
    }

    public  List<T> getRegisters() {
        return  registers;
    }

    public abstract  void  notifyWatchers( Object data);
}
