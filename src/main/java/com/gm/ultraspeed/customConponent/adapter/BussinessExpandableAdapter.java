/*
 * Shows a RecyclerView of business items in which tapping a row's question header opens or closes
 * an expandable answer panel and spins an arrow to match. The open state lives in a
 * SparseBooleanArray keyed by adapter position, kept apart from the recycled view holders. The
 * panel's pre-open and pre-close callbacks write that state, and each bind reads it back to
 * restore both panel and arrow, so a row scrolled away and back reappears as the user left it.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.aakira.expandablelayout.ExpandableLayout;
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter;
import com.github.aakira.expandablelayout.Utils;
import com.gm.ultraspeed.R;

import java.util.List;

public class BussinessExpandableAdapter extends RecyclerView.Adapter<BussinessExpandableAdapter.ViewHolder> {

    private Context mContext;
    private List<BussinessItemModel> qaItems;
    /**
     * Open flag per position; a position never written reads as false, so every row counts as
     * collapsed until first opened.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public BussinessExpandableAdapter(List<BussinessItemModel> items) {
        qaItems = items;
        // Seeds one false entry per item, in ascending keys; items added to the list later have no
        // entry but still read as false.
        for (int i = 0; i < qaItems.size(); i++) {
            expandState.append(i, false);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces any earlier context with the parent's, which is then used for inflation.
        this.mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.activity_about_us_bussiness_item, parent, false));
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each item carries its own interpolator, which controls how its panel animates.
        TimeInterpolator interpolator = qaItems.get(position).interpolator;

        holder.question.setText(qaItems.get(position).question);

        holder.answer.setText(qaItems.get(position).answer);

        holder.answerLayout.setInterpolator(interpolator);
        // Puts the panel straight into the stored open or closed state, since the holder may last
        // have shown a different position.
        holder.answerLayout.setExpanded(expandState.get(position));
        // Set anew on every bind, so the callbacks always write the flag of the position this
        // holder currently shows.
        holder.answerLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                // Turns the arrow from 0 to -180 degrees as the panel starts to open; -180 is the
                // open pose that the bind restores below.
                createRotateAnimator(holder.questionArrow, 0f, -180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                createRotateAnimator(holder.questionArrow, -180f, 0f).start();
                expandState.put(position, false);
            }
        });

        // Sets the arrow without animation to agree with the restored panel: -180 when open, 0
        // when closed.
        holder.questionArrow.setRotation(expandState.get(position) ? -180f : 0f);
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles the panel; the stored flag and the arrow follow through the
                // listener callbacks.
                onClickButton(holder.answerLayout);
            }
        });
    }

    private void onClickButton(final ExpandableLayout expandableLayout) {
        expandableLayout.toggle();
    }

    @Override
    public int getItemCount() {
        return qaItems.size();
    }


    /**
     * Builds an animator on the view's rotation property that runs 300 ms, using an interpolator
     * from the expandable-layout library's factory; the caller must start it.
     */
    public ObjectAnimator createRotateAnimator(final View target, final float from, final float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", from, to);
        animator.setDuration(300);
        animator.setInterpolator(Utils.createInterpolator(8));
        return animator;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView question;
        public ImageView questionArrow;
        public TextView answer;
        public ExpandableLayout answerLayout;
        public RelativeLayout questionLayout;

        public ViewHolder(View v) {
            super(v);
            question = (TextView) v.findViewById(R.id.bussiness_itemTitle);
            questionArrow = (ImageView) v.findViewById(R.id.bussiness_arrow);
            answer = (TextView) v.findViewById(R.id.bussiness_itemContent);
            answerLayout = (ExpandableLayout) v.findViewById(R.id.bussiness_answerLayout);
            questionLayout = (RelativeLayout) v.findViewById(R.id.bussiness_questionLayout);
        }
    }
}
