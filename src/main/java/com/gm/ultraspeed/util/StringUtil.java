/*
 * Turns a numeric network state into display text. 0 and 2 to 5 map to string resources, 1 to the
 * Wi-Fi network name from NetWorkUtil.getWifiSSID, and any other value to a fixed word meaning
 * unknown.
 */
package com.gm.ultraspeed.util;

import android.content.Context;

import com.gm.ultraspeed.R;

public class StringUtil {
    public static String NetWorkStateInt2String(Context context, int state) {
        String cur_net_state;
        switch (state) {
            case 0:
                // 无网络
                cur_net_state = context.getResources().getString(R.string.main_NETWORN_NONE);
                break;
            case 1:
                // For Wi-Fi the result is whatever NetWorkUtil.getWifiSSID returns, not a type
                // label.
                cur_net_state = NetWorkUtil.getWifiSSID(context);
                break;
            case 2:
                cur_net_state = context.getResources().getString(R.string.main_NETWORN_2G);
                break;
            case 3:
                cur_net_state = context.getResources().getString(R.string.main_NETWORN_3G);
                break;
            case 4:
                cur_net_state = context.getResources().getString(R.string.main_NETWORN_4G);
                break;
            case 5:
                cur_net_state = context.getResources().getString(R.string.main_NETWORN_MOBILE);
                break;
            default:
                // A literal rather than a resource, so it is not localized.
                cur_net_state = "未知";
                break;
        }
        return cur_net_state;
    }
}
