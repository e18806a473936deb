/*
 * Drives the rotating sweep circle through the connection-state changes by toggling its visibility
 * and starting or stopping its sweep. The transition methods make the circle sweep while a change
 * is in progress. The show methods set the settled look: visible and still when connected, hidden
 * after either kind of disconnect. The six stop methods have empty bodies.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.view.View;

import com.gm.ultraspeed.customConponent.customView.GeekRotateSweepCircle;

public class CircleAnim implements AnimInterface {

    private GeekRotateSweepCircle mRSCircle;
    private Activity mContext;

    public CircleAnim(GeekRotateSweepCircle mRSCircle, Activity context) {
        this.mRSCircle = mRSCircle;
        this.mContext = context;
    }

    @Override
    public void showCurToConnectAnim() {
        mRSCircle.setVisibility(View.VISIBLE);
        // Connected is shown as a visible but still circle, so the sweep runs only while a
        // transition is in progress.
        mRSCircle.stopSweep();
    }

    @Override
    public void showConnectToOriginalAnim() {
        mRSCircle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showConnectToPauseAnim() {
        mRSCircle.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showCurToConnectTransitionAnim() {
        mRSCircle.setVisibility(View.VISIBLE);
        mRSCircle.startSweep();
    }

    @Override
    public void showConnectToOriginalTransitionAnim() {
        // Visibility is left unchanged, so a circle that is visible from the connected state keeps
        // sweeping until showConnectToOriginalAnim or showConnectToPauseAnim hides it.
        mRSCircle.startSweep();
    }

    @Override
    public void showConnectToPauseTransitionAnim() {
        mRSCircle.startSweep();
    }

    @Override
    public void stopCurToConnectTransitionAnim() {

    }

    @Override
    public void stopCurToConnectAnim() {

    }

    @Override
    public void stopConnectToOriginalTransitionAnim() {

    }

    @Override
    public void stopConnectToOriginalAnim() {

    }

    @Override
    public void stopConnectToPauseTransitionAnim() {

    }

    @Override
    public void stopConnectToPauseAnim() {

    }
}
