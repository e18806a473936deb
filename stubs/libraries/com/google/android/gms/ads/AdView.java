/*
 * Stand-in for Google Mobile Ads (play-services-ads), which needs Google Play services on a
 * device. Ads never load here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/** A banner slot that stays empty: every load fails with no fill. */
public class AdView extends FrameLayout {

    private String mAdUnitId;
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * Only logs: unlike the SDK, nothing is requested or shown.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner " + mAdUnitId + " failed to load: " + AdRequest.ERROR_CODE_NO_FILL);
    }
}
