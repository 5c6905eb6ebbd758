/*
 * Callback that NetConnectRegister calls with the network type it just stored.
 */
package com.fenrenix.yoko.general;

public interface INetworkRegister {
    public  void     onNetConnectStateChange(GeneralStatus.NetConnectType connectType);
}
