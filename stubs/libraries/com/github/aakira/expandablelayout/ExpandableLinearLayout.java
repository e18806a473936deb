/*
 * Stand-in for the expandable-layout library (com.github.aakira.expandablelayout): a layout that
 * opens and closes its content with a height animation.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final long DURATION = 300;

    private TimeInterpolator mInterpolator;
    private ExpandableLayoutListenerAdapter mListener;
    private boolean mExpanded;

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExpanded = getVisibility() == VISIBLE;
    }

    @Override
    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setVisibility(expanded ? VISIBLE : GONE);
    }

    @Override
    public void setListener(ExpandableLayoutListenerAdapter listener) {
        mListener = listener;
    }

    @Override
    public void toggle() {
        mExpanded = !mExpanded;
        // Only onPreOpen or onPreClose is called in this stub; the library's listener is also told
        // when the animation starts and ends and when the layout has opened or closed.
        if (mListener != null) {
            if (mExpanded) {
                mListener.onPreOpen();
            } else {
                mListener.onPreClose();
            }
        }
        animateHeight(mExpanded);
    }

    private void animateHeight(final boolean open) {
        int width = ((View) getParent()).getWidth();
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int from = open ? 0 : getHeight();
        int to = open ? getMeasuredHeight() : 0;
        setVisibility(VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        if (mInterpolator != null) {
            animator.setInterpolator(mInterpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mExpanded == open) {
                    setExpanded(open);
                }
            }
        });
        animator.start();
    }
}
