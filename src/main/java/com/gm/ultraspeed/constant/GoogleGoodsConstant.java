package com.gm.ultraspeed.constant;

public class GoogleGoodsConstant {

    /**
     * The subscriptions in the store's order: year, half year, quarter, month.
     */
    public static String[] getGoogleProductId() {
        // A new array on each call, so a caller changing its copy does not affect later calls.
        return new String[]{"ultraspeed_year", "ultraspeed_half_year", "ultraspeed_quarter", "ultraspeed_month"};
    }

    /**
     * The app's Google Play public key.
     */
    public static String getGoogleAppId() {
        return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    }
}
