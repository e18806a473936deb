/*
 * Stand-in for the app-rating dialog library (com.stepstone.apprating): the activity that shows
 * the dialog implements this and hears the button pressed.
 */
package com.stepstone.apprating.listener;

public interface RatingDialogListener {
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
