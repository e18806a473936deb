/*
 * Stand-in for Google Mobile Ads (play-services-ads), which needs Google Play services on a
 * device. Ads never load here.
 */
package com.google.android.gms.ads.reward;

/** What a watched video earned. */
public interface RewardItem {
}
