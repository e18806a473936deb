/*
 * Shows a RecyclerView of question-and-answer items in which tapping a question header opens or
 * closes its answer panel and rotates an arrow. The per-position open flags sit in a
 * SparseBooleanArray outside the recycled holders. The panel's open and close callbacks update
 * those flags, and every bind restores the panel and arrow from them, so recycling a holder does
 * not lose or mix up which answers are open.
 */
package com.gm.ultraspeed.customConponent.adapter;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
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

public class QAExpandableAdapter extends RecyclerView.Adapter<QAExpandableAdapter.ViewHolder> {

    /**
     * Starts as the activity passed in and is replaced by the parent's context when a holder is
     * created.
     */
    private Context mContext;
    private List<QAItemModel> qaItems;
    /**
     * Missing keys read as false, so any position not yet opened shows collapsed.
     */
    private SparseBooleanArray expandState = new SparseBooleanArray();

    public QAExpandableAdapter(Activity mContext, List<QAItemModel> items) {
        this.mContext = mContext;
        qaItems = items;
        // One false entry per item at construction time; the key order matches positions.
        for (int i = 0; i < qaItems.size(); i++) {
            expandState.append(i, false);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.mContext = parent.getContext();
        return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.activity_qa_item, parent, false));
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The interpolator comes from the item itself, so rows can animate differently.
        TimeInterpolator interpolator = qaItems.get(position).interpolator;

        holder.question.setText(qaItems.get(position).question);

        holder.answer.setText(qaItems.get(position).answer);

        holder.answerLayout.setInterpolator(interpolator);
        // Applies the stored state directly, because this holder may have been showing another
        // position before.
        holder.answerLayout.setExpanded(expandState.get(position));
        // Replaced on each bind, so the flag written is always the one for the position now shown.
        holder.answerLayout.setListener(new ExpandableLayoutListenerAdapter() {
            @Override
            public void onPreOpen() {
                createRotateAnimator(holder.questionArrow, 0f, -180f).start();
                expandState.put(position, true);
            }

            @Override
            public void onPreClose() {
                // Turns the arrow back from -180 to 0 degrees as the panel starts closing and
                // marks the position as closed.
                createRotateAnimator(holder.questionArrow, -180f, 0f).start();
                expandState.put(position, false);
            }
        });

        // Snaps the arrow to the stored state without animating: -180 when open, 0 when closed.
        holder.questionArrow.setRotation(expandState.get(position) ? -180f : 0f);
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel; the stored flag and arrow update through the callbacks above.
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
     * Returns an unstarted 300 ms animator on the view's rotation property, with an interpolator
     * from the expandable-layout library's factory.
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
            question = (TextView) v.findViewById(R.id.qa_itemTitle);
            questionArrow = (ImageView) v.findViewById(R.id.qa_itemTitle_arrow);
            answer = (TextView) v.findViewById(R.id.qa_itemContent);
            answerLayout = (ExpandableLayout) v.findViewById(R.id.qa_answerLayout);
            questionLayout = (RelativeLayout) v.findViewById(R.id.qa_questionLayout);
        }
    }
}
