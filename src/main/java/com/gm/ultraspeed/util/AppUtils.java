package com.gm.ultraspeed.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gm.ultraspeed.BuildConfig;

public class AppUtils {

    /**
     * Logged in means an access token is stored; HttpDataConn signs its requests with it.
     */
    public static boolean checkIsLogin(Context context) {
        // An empty token counts as logged out; a null from readPreference would throw here.
        return PreferenceUtils.readPreference(context, "access_token").length() > 0;
    }

    public static void openFacebook(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.example/ultraspeed")));
    }

    public static void sendEmail(Activity activity) {
        // ACTION_SENDTO with a mailto: URI offers only mail apps. startActivity throws
        // ActivityNotFoundException when no app can handle it, and openFacebook has the same
        // limit.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@speedservice.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "UltraSpeed " + getASVersionName());
        activity.startActivity(intent);
    }

    public static String getASVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * The country of the current locale, such as "CN" or "US".
     */
    public static String getSystemLang(Context context) {
        // The primary locale's country code; it is an empty string when the locale names no
        // country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
