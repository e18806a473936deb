package com.gm.ultraspeed.constant;

public class NetWorkParam {

    private static final String BASE_URL = "https://api.speedservice.example/";

    public static String getAppKey() {
        return "YOUR_APP_KEY";
    }

    public static String getSecretKey() {
        return "YOUR_SECRET_KEY";
    }

    /**
     * The backend every request goes to; the system property ultraspeed.server, when set, points it
     * elsewhere (such as a server on this machine).
     */
    public static String getBaseUrl() {
        // The property is read on every call, so one set at run time applies from the next call
        // on.
        return System.getProperty("ultraspeed.server", BASE_URL);
    }
}
