/*
 * Stand-in for Google Mobile Ads (play-services-ads), which needs Google Play services on a
 * device. Ads never load here.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** Full width, height by screen size. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
