/*
 * Holds one process-wide instance that owns three watcher lists, for network type, system time and
 * date changes, each reached through a getter so callers can register watchers. initGeneralStatus
 * reads the active network from ConnectivityManager, maps it to a NetConnectType and pushes that
 * value through the network register, which stores it and calls each registered INetworkRegister.
 * Watchers need to be registered before initGeneralStatus runs to see the initial state. The time
 * and date registers ignore their data argument and only fan out a callback without arguments.
 */
package com.fenrenix.yoko.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class GeneralStatus {
    private static GeneralStatus instance ;

    static {
        // Built eagerly when the class loads, so getInstance never returns null.
        instance = new GeneralStatus();
    }
    private GeneralStatus()
    {}

    static public GeneralStatus getInstance()
    {
        return instance;
    }

    public enum  NetConnectType{
        NETTYPE_NO_CONNECTION,
        NETTYPE_CMNET,
        NETTYPE_CMWAP,
        NETTYPE_WIFI,
    }

    public class NetConnectRegister extends  AbstractGeneralRegister<INetworkRegister>
    {
        /**
         * Last type passed to notifyWatchers; it stays at no connection until a notification
         * arrives.
         */
        private NetConnectType mNetConnectType = NetConnectType.NETTYPE_NO_CONNECTION;
        public  void  notifyWatchers( Object data)
        {
            // The cast means data must be a NetConnectType; any other object throws
            // ClassCastException before any watcher is called.
            mNetConnectType = (NetConnectType)data;
            List<INetworkRegister> registerList = getRegisters();
            for(INetworkRegister register : registerList)
            {
                register.onNetConnectStateChange(mNetConnectType);
            }
        }

    }
    public  class SystemTimeReigster extends AbstractGeneralRegister<ISystemTimeChangeRegister>
    {
        public  void  notifyWatchers( Object data)
        {
            List<ISystemTimeChangeRegister> registerList = getRegisters();
            for(ISystemTimeChangeRegister register : registerList)
            {
                register.onSystemTimeChanged();
            }
        }
    }
    public  class  DateChangeRegister extends AbstractGeneralRegister<IDateChangeRegister>
    {

        public  void  notifyWatchers( Object data)
        {
            List<IDateChangeRegister> registerList = getRegisters();
            for(IDateChangeRegister register : registerList)
            {
                register.onDateChanged();
            }
        }
    }

    private NetConnectRegister    mNetConnectRegister  = new NetConnectRegister();
    private SystemTimeReigster    mSystemTimeReigster = new SystemTimeReigster();
    private DateChangeRegister    mDateChangeRegister = new DateChangeRegister();

    public  void   initGeneralStatus(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if(networkInfo== null)
        {
            mNetConnectRegister.notifyWatchers(NetConnectType.NETTYPE_NO_CONNECTION);
        }
        else
        {
            int nType = networkInfo.getType();
            if(nType  == ConnectivityManager.TYPE_MOBILE)
            {
                String  strExtraInfo = networkInfo.getExtraInfo();
                // A mobile network whose extra info is null or empty matches neither branch, so no
                // watcher is notified; the same holds for network types other than mobile and
                // Wi-Fi.
                if(strExtraInfo != null && !strExtraInfo.isEmpty())
                {
                    // The compare ignores case, so "CMNET" also maps to NETTYPE_CMNET; any other
                    // non-empty value maps to NETTYPE_CMWAP.
                    if (strExtraInfo.toLowerCase().equals("cmnet")) {
                        mNetConnectRegister.notifyWatchers(NetConnectType.NETTYPE_CMNET);
                    }
                    else {
                        mNetConnectRegister.notifyWatchers(NetConnectType.NETTYPE_CMWAP);
                    }
                }

            }
            else if(nType==ConnectivityManager.TYPE_WIFI)
            {
                mNetConnectRegister.notifyWatchers(NetConnectType.NETTYPE_WIFI);
            }
        }
    }

    public NetConnectRegister getNetConnectRegister() {
        return mNetConnectRegister;
    }
    public SystemTimeReigster getSystemTimeReigster()  { return  mSystemTimeReigster;}
    public DateChangeRegister getDateChangeRegister()  {   return  mDateChangeRegister;}
}
