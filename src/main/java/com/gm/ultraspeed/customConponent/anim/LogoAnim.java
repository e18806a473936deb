/*
 * Cross-fades the logo between three backgrounds: not connected, connected and interrupted. Two
 * stacked image layers do the work: the old background fades out on the first while the new one
 * fades in on the second. animState records which background is showing and chooses the source of
 * each fade, and the guards skip a fade whose target state is already current. Only the transition
 * methods animate. showCurToConnectAnim just records the connected state and logs, and the other
 * show and stop methods do nothing.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gm.ultraspeed.R;

public class LogoAnim implements AnimInterface {

    private static final String TAG = "LogoAnim";

    /**
     * Indexed by originalBg, connectBg and pauseBg below, so the array order must match those
     * three constants.
     */
    private int[] resIds = new int[]{R.drawable.connect_blue, R.drawable.connect_green, R.drawable.connect_red};

    private static final float hideAlpha = 0f;
    private static final float showAlpha = 1f;
    private static final long duration = 500;
    private static final int originalBg = 0;
    private static final int connectBg = 1;
    private static final int pauseBg = 2;


    /**
     * connected, activeStop and accidentStop correspond to the connectBg, originalBg and pauseBg
     * backgrounds when a fade picks its source.
     */
    private enum AnimState {
        connected,
        activeStop,
        accidentStop
    }

    /**
     * Starting as activeStop makes the first connect transition fade from originalBg to connectBg.
     */
    private AnimState animState = AnimState.activeStop;

    private ImageView mLogoLayer1, mLogoLayer2;

    public LogoAnim(ImageView logoLayer1, ImageView logoLayer2) {
        this.mLogoLayer1 = logoLayer1;
        this.mLogoLayer2 = logoLayer2;
    }

    @Override
    public void showCurToConnectAnim() {
        // No fade here; if showCurToConnectTransitionAnim already ran, animState is connected and
        // the switch only falls through.
        switch (animState) {
            case activeStop:
                Log.i(TAG, "Logo动画 - 未连接状态切换到连接状态");
                break;
            case accidentStop:
                Log.i(TAG, "Logo动画 - 连接中断状态切换到连接状态");
                break;
            case connected:
            default:
                break;
        }
        animState = AnimState.connected;
    }

    @Override
    public void showCurToConnectTransitionAnim() {
        // From connected nothing fades, so a repeated call leaves the logo alone; after an
        // interruption, for example, resIds[2] fades out and resIds[1] fades in.
        switch (animState) {
            case activeStop:
                setPartlyAnimationToLayers(resIds[originalBg], resIds[connectBg]);
                Log.i(TAG, "Logo动画 - 未连接状态切换到连接状态");
                break;
            case accidentStop:
                setPartlyAnimationToLayers(resIds[pauseBg], resIds[connectBg]);
                Log.i(TAG, "Logo动画 - 连接中断状态切换到连接状态");
                break;
            case connected:
            default:
                break;
        }
        animState = AnimState.connected;
    }

    @Override
    public void showConnectToOriginalAnim() {

    }

    @Override
    public void showConnectToOriginalTransitionAnim() {
        // The guard keeps a repeated disconnect from replaying the fade; from accidentStop it
        // fades from the interrupted background.
        if (animState != AnimState.activeStop) {
            // Example: from connected, resIds[1] fades out on layer 1 while resIds[0] fades in on
            // layer 2 over 500 ms.
            setPartlyAnimationToLayers(resIds[animState == AnimState.accidentStop ? pauseBg : connectBg], resIds[originalBg]);
            Log.i(TAG, "Logo动画 - 连接状态切换到未连接状态");
            animState = AnimState.activeStop;
        }
    }

    @Override
    public void showConnectToPauseAnim() {

    }

    @Override
    public void showConnectToPauseTransitionAnim() {
        // Skipped when already interrupted; from any other state the fade always starts from
        // connectBg.
        if (animState != AnimState.accidentStop) {
            setPartlyAnimationToLayers(resIds[connectBg], resIds[pauseBg]);
            Log.i(TAG, "Logo动画 - 连接状态切换到连接中断状态");
            animState = AnimState.accidentStop;
        }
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

    /**
     * Layer 1 takes the old background and fades from alpha 1 to 0, while layer 2 takes the new
     * one and fades from 0 to 1. clearAnimation first drops any fade still running, so a quick
     * second transition starts from the new backgrounds.
     */
    private void setPartlyAnimationToLayers(int beforeResId, int afterResId) {
        mLogoLayer1.clearAnimation();
        mLogoLayer1.setBackgroundResource(beforeResId);
        mLogoLayer1.startAnimation(createAnimForPartlyShow(false));
        mLogoLayer2.clearAnimation();
        mLogoLayer2.setBackgroundResource(afterResId);
        mLogoLayer2.startAnimation(createAnimForPartlyShow(true));
    }

    private AlphaAnimation createAnimForPartlyShow(boolean isShow) {
        float fromAlpha, toAlpha;
        if (isShow) {
            fromAlpha = hideAlpha;
            toAlpha = showAlpha;
        } else {
            fromAlpha = showAlpha;
            toAlpha = hideAlpha;
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        // setFillAfter keeps the final alpha once the fade ends, so the hidden layer stays
        // transparent and the shown one opaque until the next fade.
        animation.setFillAfter(true);
        return animation;
    }
}
