/*
 * Keeps the main screen's connection widgets in step with network and VPN state. initUnits looks
 * up the views, registers a network-change receiver with this object as its callback, builds the
 * logo and circle animators, and restores the connected look if the VPN service is already
 * running. Each changeUnitAppearanceFor method sets the hint button's text and colour and the
 * elapsed-time counter and label, then forwards the change to LogoAnim and CircleAnim. The hint
 * button's current text and colour act as shared state that changeUnitAppearanceForHaveNetWork
 * reads back. initUnits must run first, and onDestroy unregisters its receiver.
 */
package com.gm.ultraspeed.customConponent.anim;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.callback.OnNetWorkChangedCallback;
import com.gm.ultraspeed.customConponent.customView.GeekRotateSweepCircle;
import com.gm.ultraspeed.receiver.NetWorkStateReceiver;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.timer.ConnectCountTimer;
import com.gm.ultraspeed.util.NetWorkUtil;
import com.gm.ultraspeed.util.PreferenceUtils;
import com.gm.ultraspeed.util.TimeUtil;

public class UnitsAppearanceManager implements OnNetWorkChangedCallback {

    private Activity mContext;

    private GeekRotateSweepCircle mRSCircle;
    private Button mConnectHintButton;
    private Button mNetWorkLogo;
    private TextView mConnectLastTimeHint;
    private TextView mConnectLastTime;
    private TextView mNetWorkTypeTextView;
    private ImageView mLogoLayer1, mLogoLayer2;

    private NetWorkStateReceiver mNetWorkStateReceiver;
    private ConnectCountTimer mConnectTimeCounter;

    private CircleAnim mCircleAnim;
    private LogoAnim mLogoAnim;

    public UnitsAppearanceManager(Activity context) {
        this.mContext = context;
    }

    /**
     * Every lookup goes through the activity, so this needs the activity's layout already in
     * place; the animators are built after the views they wrap.
     */
    public void initUnits() {
        mRSCircle = (GeekRotateSweepCircle) findViewById(R.id.rscircle);
        mConnectHintButton = (Button) findViewById(R.id.connect_hint_btn);
        mNetWorkLogo = (Button) findViewById(R.id.newtWork_logo);
        mConnectLastTimeHint = (TextView) findViewById(R.id.connect_last_time_hint);
        mConnectLastTime = (TextView) findViewById(R.id.connect_last_time);
        mNetWorkTypeTextView = (TextView) findViewById(R.id.netWorkTypeTextView);
        mLogoLayer1 = (ImageView) findViewById(R.id.logo_layer1);
        mLogoLayer2 = (ImageView) findViewById(R.id.logo_layer2);

        mNetWorkTypeTextView.setText(NetWorkUtil.getNetWorkStateString(mContext));
        mConnectTimeCounter = new ConnectCountTimer(mConnectLastTime);

        mNetWorkStateReceiver = new NetWorkStateReceiver();
        mNetWorkStateReceiver.setOnNetWorkChangedCallback(this);
        // The receiver is registered before the animators exist; onNetWorkChanged and the two
        // network methods it calls touch only views and the receiver, not the animators.
        mNetWorkStateReceiver.registerReceiver(mContext);

        mLogoAnim = new LogoAnim(mLogoLayer1, mLogoLayer2);
        mCircleAnim = new CircleAnim(mRSCircle, mContext);

        initStatus();
    }

    private void initStatus() {
        // The elapsed time is shown at once, before the counter takes over. For example, a service
        // started 125000 ms ago gives 125 seconds to TimeUtil.timeFormat.
        if (LocalVpnService.IsRunning) {
            long time = (System.currentTimeMillis() - LocalVpnService.startTimeMilles);
            mConnectLastTime.setText(TimeUtil.timeFormat(time / 1000));
            changeUnitAppearanceForVPNConnected();
        }
    }

    /**
     * Compares the state string with each network label in turn. Cellular states show the label as
     * text on a transparent logo, while no network and Wi-Fi show an icon with empty text, and
     * Wi-Fi also puts the SSID in the text view. A string that matches none of them leaves all
     * three views unchanged.
     */
    private void switchNetWorkHin(String netWorkStat, Button NetWorkLogo, TextView netWorkStatTextView) {
        if (netWorkStat.equals(mContext.getString(R.string.main_NETWORN_4G))) {
            NetWorkLogo.setBackgroundResource(R.color.transparent);
            NetWorkLogo.setText(mContext.getString(R.string.main_NETWORN_4G));
            netWorkStatTextView.setText(mContext.getString(R.string.main_networkStatu));
        } else if (netWorkStat.equals(mContext.getString(R.string.main_NETWORN_3G))) {
            NetWorkLogo.setBackgroundResource(R.color.transparent);
            NetWorkLogo.setText(mContext.getString(R.string.main_NETWORN_3G));
            netWorkStatTextView.setText(mContext.getString(R.string.main_networkStatu));
        } else if (netWorkStat.equals(mContext.getString(R.string.main_NETWORN_2G))) {
            NetWorkLogo.setBackgroundResource(R.color.transparent);
            NetWorkLogo.setText(mContext.getString(R.string.main_NETWORN_2G));
            netWorkStatTextView.setText(mContext.getString(R.string.main_networkStatu));
        } else if (netWorkStat.equals(mContext.getString(R.string.main_NETWORN_NONE))) {
            NetWorkLogo.setBackgroundResource(R.drawable.bg_wuwangluo);
            NetWorkLogo.setText("");
            netWorkStatTextView.setText(mContext.getString(R.string.main_networkStatu));
        } else if (netWorkStat.equals(mContext.getString(R.string.main_NETWORN_MOBILE))) {
            NetWorkLogo.setBackgroundResource(R.color.transparent);
            NetWorkLogo.setText(mContext.getString(R.string.main_NETWORN_MOBILE));
            netWorkStatTextView.setText(mContext.getString(R.string.main_networkStatu));
        } else if (netWorkStat.equals(NetWorkUtil.getWifiSSID(mContext))) {
            NetWorkLogo.setBackgroundResource(R.drawable.bg_wifi);
            NetWorkLogo.setText("");
            netWorkStatTextView.setText(netWorkStat);
        }

    }

    @Override
    public void onNetWorkChanged() {
        switchNetWorkHin(mNetWorkStateReceiver.getNetWorkState(), mNetWorkLogo, mNetWorkTypeTextView);
        // The no-network label selects the red no-network hint; any other state string restores
        // the hint.
        if (mNetWorkStateReceiver.getNetWorkState().equals(getResources().getString(R.string.main_NETWORN_NONE)))
            changeUnitAppearanceForNoneNetWork();
        else
            changeUnitAppearanceForHaveNetWork();
    }

    /**
     * 当没有网络时，改变界面提示等内容
     */
    public void changeUnitAppearanceForNoneNetWork() {
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_red));
        mConnectHintButton.setText(getResources().getString(R.string.hint_noNetWork));
    }

    /**
     * 当网络连接上时，改变界面提示等内容
     */
    public void changeUnitAppearanceForHaveNetWork() {
        // Red text goes back to the default colour only when it is not the retry hint. The red
        // left by an accidental disconnect survives the network returning, while the red from the
        // no-network hint is cleared.
        if (mConnectHintButton.getCurrentTextColor() == getResources().getColor(R.color.main_red) && !mConnectHintButton.getText().equals(getResources().getString(R.string.hint_retryConnect)))
            mConnectHintButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        // The text is replaced only while it still shows the no-network hint; it becomes
        // click-to-connect or connecting depending on whether the VPN service is running.
        if (mConnectHintButton.getText().equals(getResources().getString(R.string.hint_noNetWork))) {
            if (!LocalVpnService.IsRunning)
                mConnectHintButton.setText(getResources().getString(R.string.hint_clickToConnect));
            else mConnectHintButton.setText(getResources().getString(R.string.hint_connecting));
        }
    }

    /**
     * 当VPN连接上时，改变界面提示等内容
     */
    public void changeUnitAppearanceForVPNConnected() {
        mConnectHintButton.setText(getResources().getString(R.string.hint_connecting));
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        // Counting from the service's own start time makes the counter continue from the value
        // initStatus wrote, not from zero.
        mConnectTimeCounter.start(LocalVpnService.startTimeMilles);
        mConnectLastTime.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        mConnectLastTimeHint.setText(getResources().getString(R.string.cur_connect_last_time));
        mCircleAnim.showCurToConnectAnim();
        mLogoAnim.showCurToConnectAnim();

    }

    /**
     * 当VPN意外而非主动断开时，改变界面提示等内容
     */
    public void changeUnitAppearanceForVPNAccidentDisconnect() {
        mConnectHintButton.setText(getResources().getString(R.string.hint_retryConnect));
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_red));
        mConnectTimeCounter.cancel();
        mConnectLastTime.setTextColor(getResources().getColor(R.color.main_red));
        mConnectLastTimeHint.setText(getResources().getString(R.string.pre_connect_last_time));
        // The text is saved after the counter is cancelled, so the pre_connect_last_time key
        // stores the final shown duration.
        PreferenceUtils.savePreference(mContext, "pre_connect_last_time", mConnectLastTime.getText().toString());
        // The circle is hidden at once without a sweep, while the logo fades to the interrupted
        // background.
        mCircleAnim.showConnectToPauseAnim();
        mLogoAnim.showConnectToPauseTransitionAnim();
    }

    /**
     * 当VPN主动断开时，改变界面提示等内容
     */
    public void changeUnitAppearanceForVPNActiveDisconnect() {
        mConnectHintButton.setText(getResources().getString(R.string.hint_clickToConnect));
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        mConnectTimeCounter.cancel();
        mConnectLastTime.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        mConnectLastTimeHint.setText(getResources().getString(R.string.pre_connect_last_time));
        PreferenceUtils.savePreference(mContext, "pre_connect_last_time", mConnectLastTime.getText().toString());
        // This finishes the user disconnect that changeUnitAppearanceForPreActiveDisconnect began
        // by starting the circle's sweep: the logo fades back to its original background and the
        // circle is hidden.
        mLogoAnim.showConnectToOriginalTransitionAnim();
        mCircleAnim.showConnectToOriginalAnim();
    }

    /**
     * While a connection starts, the logo fades toward the connected background and the circle
     * sweeps until changeUnitAppearanceForVPNConnected stops it.
     */
    public void changeUnitAppearanceForPreConnect() {
        mConnectHintButton.setText(getResources().getString(R.string.hint_strting));
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        mLogoAnim.showCurToConnectTransitionAnim();
        mCircleAnim.showCurToConnectTransitionAnim();
    }

    public void changeUnitAppearanceForPreAccidentDisconnect() {
    }

    /**
     * Only the circle reacts here; the logo keeps the connected background until
     * changeUnitAppearanceForVPNActiveDisconnect fades it.
     */
    public void changeUnitAppearanceForPreActiveDisconnect() {
        mConnectHintButton.setText(getResources().getString(R.string.hint_stopping));
        mConnectHintButton.setTextColor(getResources().getColor(R.color.main_connectTimeDefault));
        mCircleAnim.showConnectToOriginalTransitionAnim();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        // This pairs with the registration in initUnits; if initUnits never ran, the receiver is
        // null and this throws.
        mNetWorkStateReceiver.unregisterReceiver(mContext);
    }

    public Resources getResources() {
        return mContext.getResources();
    }


    public View findViewById(int id) {
        return mContext.findViewById(id);
    }


}
