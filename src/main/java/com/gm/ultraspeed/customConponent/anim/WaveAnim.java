/*
 * Plays ripple rings over a view. The constructor adds waveCount ImageViews, two by default, at
 * the aligned view's window position inside the root layout. Each round, a background thread sends
 * one message every 250 ms, and the main-thread handler starts a scale-and-fade animation on the
 * next ring. Once every ring of a round has started, the next ring to finish starts another round
 * while isShow is set, so the ripples repeat until activeStop clears it. curWave is shared by the
 * handler and the animation listener. Only the two CurToConnectTransition methods do anything.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gm.ultraspeed.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WaveAnim implements Runnable, AnimInterface {

    private Activity mContext;
    /**
     * The ring views built by createViews, started in list order.
     */
    public List<ImageView> ivs = new ArrayList<ImageView>();
    /**
     * Index of the next ring to start. The handler advances it, and the listener compares it with
     * waveCount to tell when a round has fully started.
     */
    public int curWave;
    private int waveCount;
    private float scalePre, scaleAft;
    private float alphaPre, alphaAft;
    private long scaleDuration, alphaDuration;
    private int drawableId;
    private int alignViewId;

    private PlayAnimHandler playAnimHandle;
    private Thread animThread;

    /**
     * Set by activeStart and cleared by activeStop. autoStart, autoStop and the round restart in
     * the listener act only while it is set.
     */
    private boolean isShow = false;

    public WaveAnim(Activity context, int drawableId, int alignViewId) {
        this.mContext = context;
        this.playAnimHandle = new PlayAnimHandler(this);
        this.drawableId = drawableId;
        this.alignViewId = alignViewId;
        // Must be set before createViews runs at the end of the constructor, because it decides
        // how many rings are created.
        this.waveCount = 2;
        this.scalePre = 1f;
        this.scaleAft = 5f;
        this.alphaPre = 0.2f;
        this.alphaAft = 0f;
        // Each ring grows from 1x to 5x while fading from alpha 0.2 to 0, both over 2000 ms.
        this.scaleDuration = 2000;
        this.alphaDuration = 2000;
        createViews();
    }

    private static class PlayAnimHandler extends Handler {
        /**
         * Held weakly so that a message still queued does not keep the WaveAnim and its activity
         * reachable.
         */
        private WeakReference<WaveAnim> ref;

        private PlayAnimHandler(WaveAnim animHelper) {
            this.ref = new WeakReference<>(animHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WaveAnim animHelper = ref.get();
            if (animHelper != null) {
                try {
                    // Starts the ring at curWave and advances the index. If curWave is already
                    // past the list, the exception resets it to 0 and no ring starts.
                    animHelper.ivs.get(animHelper.curWave).setVisibility(View.VISIBLE);
                    animHelper.ivs.get(animHelper.curWave).startAnimation(animHelper.createTweenAnim(animHelper.ivs.get(animHelper.curWave)));
                    animHelper.curWave++;
                } catch (IndexOutOfBoundsException e) {
                    animHelper.curWave = 0;
                    e.printStackTrace();
                }
            }
        }
    }

    private void activeStart() {
        if (!isShow) {
            isShow = true;
            start();
        }
    }

    public void autoStart() {
        // Unlike activeStart, this leaves isShow as it is and starts a round only when the ripples
        // are already switched on.
        if (isShow) start();
    }

    private void start() {
        curWave = 0;
        // waveCount is re-read from the list so the thread sends exactly one message per ring.
        waveCount = ivs.size();
        animThread = new Thread(this);
        animThread.start();
    }

    private void activeStop() {
        // stop() has an empty body, so clearing isShow is what ends the ripples: rings already
        // started play out, and the listener starts no new round.
        if (isShow) {
            stop();
            isShow = false;
        }
    }

    public void autoStop() {
        if (isShow) stop();
    }

    private void stop() {

    }

    @Override
    public void run() {
        // 每隔 250ms 通知主线程播放下一道波纹
        for (int i = 0; i < waveCount; i++) {
            long nowTime = System.currentTimeMillis();
            long befTime = nowTime;
            // Busy-waits 250 ms on the background thread; with two rings, the messages go out
            // about 250 ms and 500 ms after start.
            while (nowTime - befTime < 250) {
                nowTime = System.currentTimeMillis();
            }
            // The handler does not check the message code; each arrival starts one ring.
            playAnimHandle.sendEmptyMessage(291);
        }
    }

    private View createViews() {
        RelativeLayout root = (RelativeLayout) mContext.findViewById(R.id.rootFL);
        View alignView = mContext.findViewById(alignViewId);
        int[] location = new int[2];
        // The aligned view must already be laid out for getLocationInWindow to return its real
        // position.
        alignView.getLocationInWindow(location);
        Rect frame = new Rect();
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame serves as the status bar height and is subtracted from the
        // window y coordinate to give the top margin.
        int statusBarHeight = frame.top;
        ImageView tmpIv;
        Drawable drawable = mContext.getResources().getDrawable(drawableId);
        // One LayoutParams sized to the drawable is shared by every ring, so all rings are stacked
        // at the same spot.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        layoutParams.setMargins(location[0], location[1] - statusBarHeight, 0, 0);
        for (int i = 0; i < waveCount; i++) {
            tmpIv = new ImageView(mContext);
            tmpIv.setImageResource(drawableId);
            tmpIv.setLayoutParams(layoutParams);
            tmpIv.setVisibility(View.GONE);
            ivs.add(tmpIv);
            root.addView(tmpIv);
        }
        return root;
    }

    private AnimationSet createTweenAnim(final View animView) {
        // The pivot is at the centre of the view (0.5 of its own size on both axes), so rings grow
        // outward from the aligned spot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(scalePre, scaleAft, scalePre, scaleAft, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(scaleDuration);
        scaleAnimation.setRepeatCount(0);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        AlphaAnimation alphaAnimation = new AlphaAnimation(alphaPre, alphaAft);
        alphaAnimation.setDuration(alphaDuration);
        alphaAnimation.setRepeatCount(0);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(scaleAnimation);
        as.addAnimation(alphaAnimation);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Example with two rings started near 250 ms and 500 ms: by the time ring 0 ends
                // near 2250 ms, curWave is 2, so ring 0 starts the next round. start resets
                // curWave to 0, so ring 1 ending near 2500 ms does not start another round.
                animView.setVisibility(View.GONE);
                if (curWave == waveCount && isShow) start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return as;
    }

    @Override
    public void showCurToConnectAnim() {

    }

    @Override
    public void showCurToConnectTransitionAnim() {
        activeStart();
    }

    @Override
    public void showConnectToOriginalAnim() {

    }

    @Override
    public void showConnectToOriginalTransitionAnim() {

    }

    @Override
    public void showConnectToPauseAnim() {

    }

    @Override
    public void showConnectToPauseTransitionAnim() {

    }

    @Override
    public void stopCurToConnectTransitionAnim() {
        activeStop();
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
