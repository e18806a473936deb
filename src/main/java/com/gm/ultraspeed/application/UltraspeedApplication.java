package com.gm.ultraspeed.application;

import android.app.Application;

/**
 * The app's Application; classes without a Context of their own reach it through appInstance.
 */
public class UltraspeedApplication extends Application {

    public static UltraspeedApplication appInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so appInstance is
        // set by then.
        appInstance = this;
    }
}
