package com.gm.ultraspeed.customConponent.adapter;

import android.animation.TimeInterpolator;

/**
 * One question with its answer, and the interpolator its answer opens with.
 */
public class QAItemModel {
    /**
     * All three are fixed at construction, and nothing here checks them for null.
     */
    public final String question;
    public final String answer;
    public final TimeInterpolator interpolator;

    public QAItemModel(String question, String answer, TimeInterpolator interpolator) {
        this.question = question;
        this.answer = answer;
        this.interpolator = interpolator;
    }
}
