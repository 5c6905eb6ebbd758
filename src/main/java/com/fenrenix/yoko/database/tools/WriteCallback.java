/*
 * Declares callbacks for a write's local result and its later service sync result.
 */
package com.fenrenix.yoko.database.tools;

public interface WriteCallback<T> {
    void onComplete(T data);
    void onError(Throwable error);
    void onServiceSyncComplete(T data);
    void onServiceSyncError(Throwable error);
}
