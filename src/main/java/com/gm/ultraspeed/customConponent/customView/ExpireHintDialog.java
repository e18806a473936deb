package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Tells the user the time is used up and offers to buy time or to watch a video for free time.
 */
public class ExpireHintDialog {

    private final AlertDialog mDialog;

    public ExpireHintDialog(Context context, DialogInterface.OnClickListener buyListener,
                            DialogInterface.OnClickListener watchAdListener,
                            DialogInterface.OnClickListener cancelListener) {
        // Built once, so each show() shows the same dialog again. The buttons are Buy (positive),
        // Watch video (neutral) and Cancel (negative), and a click on any of them also dismisses
        // the dialog.
        mDialog = new AlertDialog.Builder(context)
                .setMessage("Your VPN time is used up. Buy time, or watch a video for free time.")
                .setPositiveButton("Buy", buyListener)
                .setNeutralButton("Watch video", watchAdListener)
                .setNegativeButton("Cancel", cancelListener)
                .create();
    }

    public void show() {
        mDialog.show();
    }
}
