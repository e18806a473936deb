/*
 * Registers for connectivity broadcasts on a given Context; on each one it recomputes the network
 * name, then tells the callback, which can read the new name through getNetWorkState.
 */
package com.gm.ultraspeed.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.gm.ultraspeed.callback.OnNetWorkChangedCallback;
import com.gm.ultraspeed.util.NetWorkUtil;

/**
 * Listens for connectivity changes, keeps the network name they leave (see
 * NetWorkUtil.getNetWorkStateString) and tells its callback.
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private OnNetWorkChangedCallback mCallback;

    /**
     * Empty until the first broadcast arrives.
     */
    private String mNetWorkState = "";

    public void setOnNetWorkChangedCallback(OnNetWorkChangedCallback callback) {
        mCallback = callback;
    }

    public String getNetWorkState() {
        return mNetWorkState;
    }

    public void registerReceiver(Context context) {
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver(Context context) {
        // Must get the same Context registerReceiver used; Android throws IllegalArgumentException
        // for a receiver that is not registered.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mNetWorkState = NetWorkUtil.getNetWorkStateString(context);
        // Without a callback only the stored name changes.
        if (mCallback != null) {
            mCallback.onNetWorkChanged();
        }
    }
}
