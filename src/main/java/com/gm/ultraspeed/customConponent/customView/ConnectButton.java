package com.gm.ultraspeed.customConponent.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The connect button over the logo; it takes no taps while a connect or disconnect is under way.
 */
public class ConnectButton extends Button {

    public ConnectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Plain setEnabled wrappers; while disabled the button ignores taps until setEnable runs
     * again.
     */
    public void setEnable() {
        setEnabled(true);
    }

    public void setDisable() {
        setEnabled(false);
    }
}
