/*
 * Shows the time left before the stored expire_in, rewritten each second by a Runnable that posts
 * itself again until stopCountdown removes it.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gm.ultraspeed.util.PreferenceUtils;
import com.gm.ultraspeed.util.TimeUtil;

/**
 * Shows the time left until the stored expire_in, refreshed every second while counting.
 */
public class CountDownTextView extends TextView {

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            setText(TimeUtil.remainTimeFormat(getContext(), PreferenceUtils.readPreference(getContext(), "expire_in")));
            postDelayed(this, 1000);
        }
    };

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        // Removing the pending tick first keeps one loop when started twice; the first text
        // appears a second after the call.
        removeCallbacks(mTick);
        postDelayed(mTick, 1000);
    }

    public void stopCountdown() {
        removeCallbacks(mTick);
    }
}
