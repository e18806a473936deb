/*
 * Reads the device's connectivity through ConnectivityManager and WifiManager: whether a network
 * is connected, a code for its kind that StringUtil turns into the displayed name, and the wifi
 * SSID, plus an MD5 hex helper. getActiveNetworkInfo is the one source that both hasNetWork and
 * the kind code use.
 */
package com.gm.ultraspeed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NetWorkUtil {

    public static boolean hasNetWork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Lowercase hex MD5 of the bytes.
     */
    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned and %02x pads it to two digits, so
                // byte -1 becomes "ff" and 10 becomes "0a"; the 16-byte digest gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is rethrown unchecked rather than
            // declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name of the current network: the wifi SSID, 2G, 3G, 4G, other mobile or none.
     */
    public static String getNetWorkStateString(Context context) {
        return StringUtil.NetWorkStateInt2String(context, getNetWorkStateInt(context));
    }

    /**
     * 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 any other connected network.
     */
    private static int getNetWorkStateInt(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing or unconnected network gives 0 before anything else is read.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Wifi is decided by type before the mobile subtype is looked at.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // A subtype not listed, such as NETWORK_TYPE_UNKNOWN, gives 5.
            default:
                return 5;
        }
    }

    /**
     * The connected wifi's SSID without the quotes Android puts around it.
     */
    public static String getWifiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // The length check stops a lone quote from counting as both ends: "\"Home\"" becomes
        // "Home", while "\"" and unquoted values come back unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
