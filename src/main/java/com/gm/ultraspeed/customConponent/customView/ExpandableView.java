/*
 * A RecyclerView that adds nothing; its constructor only hands the layout's context and attributes
 * to RecyclerView.
 */
package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list of expandable question rows.
 */
public class ExpandableView extends RecyclerView {

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
