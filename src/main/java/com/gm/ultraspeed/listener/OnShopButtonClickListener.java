package com.gm.ultraspeed.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gm.ultraspeed.activity.StoreActivity;

/**
 * Opens the store.
 */
public class OnShopButtonClickListener implements View.OnClickListener {

    private Activity mActivity;

    /**
     * fromMainPage tells whether the store is opened from the main screen; the store opens the
     * same way either way.
     */
    public OnShopButtonClickListener(Activity activity, boolean fromMainPage) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each tap starts StoreActivity with no extras, so the store cannot tell where it was
        // opened from.
        mActivity.startActivity(new Intent(mActivity, StoreActivity.class));
    }
}
