/*
 * Stand-in for the app-rating dialog library (com.stepstone.apprating): a small dialog with a
 * title, a description, five stars with a note for the chosen rating, a comment field and three
 * buttons, reported to the activity that shows it (a RatingDialogListener).
 */
package com.stepstone.apprating;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    private final AlertDialog mDialog;

    private AppRatingDialog(final Builder b, FragmentActivity activity) {
        final RatingDialogListener listener = (RatingDialogListener) activity;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);

        TextView title = new TextView(activity);
        title.setText(b.title);
        title.setTextSize(18);
        title.setTextColor(activity.getResources().getColor(b.titleTextColor));
        TextView description = new TextView(activity);
        description.setText(b.description);
        description.setTextColor(activity.getResources().getColor(b.descriptionTextColor));
        final RatingBar stars = new RatingBar(activity);
        stars.setNumStars(5);
        stars.setStepSize(1);
        stars.setProgressTintList(ColorStateList.valueOf(activity.getResources().getColor(b.starColor)));
        LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TextView note = new TextView(activity);
        note.setTextColor(activity.getResources().getColor(b.noteDescriptionTextColor));
        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int index = (int) rating - 1;
                note.setText(b.noteDescriptions != null && index >= 0 && index < b.noteDescriptions.size()
                        ? b.noteDescriptions.get(index) : "");
            }
        });
        stars.setRating(b.defaultRating);
        final EditText comment = new EditText(activity);
        comment.setText(b.defaultComment);
        comment.setHint(b.hint);
        comment.setHintTextColor(activity.getResources().getColor(b.hintTextColor));
        comment.setTextColor(activity.getResources().getColor(b.commentTextColor));
        comment.setBackgroundColor(activity.getResources().getColor(b.commentBackgroundColor));

        content.addView(title);
        content.addView(description);
        content.addView(stars, wrap);
        content.addView(note);
        content.addView(comment);

        mDialog = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(b.positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClicked((int) stars.getRating(), comment.getText().toString());
                    }
                })
                .setNegativeButton(b.negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .setNeutralButton(b.neutralButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNeutralButtonClicked();
                    }
                })
                .create();
    }

    /**
     * A plain AlertDialog here, shown at once; the library shows a DialogFragment, which is
     * recreated after rotation.
     */
    public void show() {
        mDialog.show();
    }

    public static class Builder {
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title;
        private int titleTextColor;
        private String description;
        private int descriptionTextColor;
        private String defaultComment;
        private int starColor;
        private int noteDescriptionTextColor;
        private String hint;
        private int hintTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;

        public Builder setPositiveButtonText(String text) {
            positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeButtonText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralButtonText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setTitleTextColor(int colorRes) {
            titleTextColor = colorRes;
            return this;
        }

        public Builder setDescription(String text) {
            description = text;
            return this;
        }

        public Builder setDescriptionTextColor(int colorRes) {
            descriptionTextColor = colorRes;
            return this;
        }

        public Builder setDefaultComment(String text) {
            defaultComment = text;
            return this;
        }

        public Builder setStarColor(int colorRes) {
            starColor = colorRes;
            return this;
        }

        public Builder setNoteDescriptionTextColor(int colorRes) {
            noteDescriptionTextColor = colorRes;
            return this;
        }

        public Builder setHint(String text) {
            hint = text;
            return this;
        }

        public Builder setHintTextColor(int colorRes) {
            hintTextColor = colorRes;
            return this;
        }

        public Builder setCommentTextColor(int colorRes) {
            commentTextColor = colorRes;
            return this;
        }

        public Builder setCommentBackgroundColor(int colorRes) {
            commentBackgroundColor = colorRes;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(this, activity);
        }
    }
}
