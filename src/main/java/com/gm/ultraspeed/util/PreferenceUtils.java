/*
 * Thin wrappers that read and write string and int values in one private SharedPreferences file,
 * looking it up by name on every call. Writes use commit(), so they finish synchronously before
 * returning. createSharedPreference also makes sure the is_send_device_success flag holds either
 * "true" or "false".
 */
package com.gm.ultraspeed.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceUtils {
    // 初始化sharePreference
    public static SharedPreferences createSharedPreference(Context context) {
        SharedPreferences sp = context.getSharedPreferences("geek_ultra_speed_preference", Activity.MODE_PRIVATE);
        String temp0 = readPreference(context, "is_send_device_success");
        // readPreference gives "" for a missing key, so equals never sees null. Any value other
        // than "true", including absence, is stored as "false".
        if(!temp0.equals("true")){
            savePreference(context, "is_send_device_success", "false");
        }
        return sp;
    }

    // 保存该preference
    public static void savePreference(Context context, String prefName, String value) {
        SharedPreferences sp = context.getSharedPreferences("geek_ultra_speed_preference", Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(prefName, value);
        editor.commit();
    }

    // 读取该preference
    public static String readPreference(Context context, String prefName) {
        SharedPreferences sp = context.getSharedPreferences("geek_ultra_speed_preference", Activity.MODE_PRIVATE);
        // A missing key gives an empty string, never null from this default.
        return sp.getString(prefName, "");
    }

    // 读取该preference
    public static int readPreferenceInt(Context context, String prefName) {
        SharedPreferences sp = context.getSharedPreferences("geek_ultra_speed_preference", Activity.MODE_PRIVATE);
        // A missing key gives 0, so a stored 0 and an absent key cannot be told apart.
        return sp.getInt(prefName, 0);
    }

    public static void savePreferenceInt(Context context, String prefName, int ii) {
        SharedPreferences sp = context.getSharedPreferences("geek_ultra_speed_preference", Activity.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(prefName, ii);
        editor.commit();
    }
}
