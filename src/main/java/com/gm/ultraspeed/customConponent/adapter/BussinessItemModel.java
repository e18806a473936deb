package com.gm.ultraspeed.customConponent.adapter;

import android.animation.TimeInterpolator;

/**
 * A business question on the about screen.
 */
public class BussinessItemModel extends QAItemModel {

    /**
     * Same fields as QAItemModel; only the type marks a business question.
     */
    public BussinessItemModel(String question, String answer, TimeInterpolator interpolator) {
        super(question, answer, interpolator);
    }
}
