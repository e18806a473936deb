/*
 * Stand-in for Firebase, which needs Google Play services on a device.
 * A push message: its sender and its data payload.
 */
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final String mFrom;
    private final Map<String, String> mData;

    public RemoteMessage(String from, Map<String, String> data) {
        mFrom = from;
        mData = data;
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        // Null if built with null, unlike Firebase, which always returns a map.
        return mData;
    }
}
