package com.gm.ultraspeed.callback;

/**
 * Told by NetWorkStateReceiver each time the connectivity broadcast arrives.
 */
public interface OnNetWorkChangedCallback {

    /**
     * Called from onReceive; the new network name is already in
     * NetWorkStateReceiver.getNetWorkState().
     */
    void onNetWorkChanged();
}
