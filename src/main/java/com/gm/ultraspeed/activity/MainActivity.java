/*
 * Drives the main screen of a VPN client: the connect button starts a chain that checks network,
 * account and remaining time, fetches server settings, asks for VPN permission, starts
 * LocalVpnService and then reports the connection to the server. Network replies arrive as Message
 * codes at ConnectionHandler, which routes them to the handle* methods. Those methods share the
 * flags hasUser, isCreatedSuccess and isUpdatedSuccess, the parsed serverParser and the retry
 * counter reportTime. Account data is refreshed on every resume, and the screen also hosts a
 * banner and a rewarded video ad, push-message dialogs, an invite flow and a periodic rating
 * prompt.
 */
package com.gm.ultraspeed.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.customConponent.anim.UnitsAppearanceManager;
import com.gm.ultraspeed.customConponent.customView.ConnectButton;
import com.gm.ultraspeed.customConponent.customView.CountDownTextView;
import com.gm.ultraspeed.customConponent.customView.ExpireHintDialog;
import com.gm.ultraspeed.customConponent.customView.InterruptNotification;
import com.gm.ultraspeed.entity.DeviceEntity;
import com.gm.ultraspeed.entity.ServerEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.entity.UserInfoEntity;
import com.gm.ultraspeed.httpUtil.ConnectUtil;
import com.gm.ultraspeed.httpUtil.HttpDataConn;
import com.gm.ultraspeed.httpUtil.HttpErrorParser;
import com.gm.ultraspeed.listener.OnShopButtonClickListener;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.util.AppUtils;
import com.gm.ultraspeed.util.NetWorkUtil;
import com.gm.ultraspeed.util.PreferenceUtils;
import com.gm.ultraspeed.util.TimeUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Besides view clicks, this activity receives VPN status changes, rewarded-ad events and
 * rating-dialog button events; the dialog is created with this activity in showRatingDialog.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        LocalVpnService.onStatusChangedListener, RewardedVideoAdListener, RatingDialogListener {

    /**
     * Owns the appearance transitions of the screen's widgets and receives the resume, pause and
     * destroy calls; the changeUnitAppearanceFor* calls below are made at the connect and
     * disconnect steps they belong to.
     */
    private UnitsAppearanceManager mUnitsManager;

    private Toolbar mToolbar;

    private DrawerLayout mDrawerLayout;

    private TextView mUserIdTextView;

    private TextView mAddTime;

    private ConnectButton mConnectButton;

    private CountDownTextView mCountDownTextView;

    private NavigationView mNavigationView;

    private InterruptNotification mInterruptNotification;

    /**
     * 处理网络请求结果的回调
     */
    private ConnectionHandler mNetworkHandler;

    /**
     * 判断是否获取用户信息
     */
    private boolean hasUser = false;

    /**
     * 判断是否成功更新设备信息
     */
    private boolean isCreatedSuccess = false;

    /**
     * 判断是否成功更新用户信息
     */
    private boolean isUpdatedSuccess = false;

    /**
     * Server settings parsed in handleGetServerSuccessMessage. They are read again when the
     * connection is reported and on every retry of that report, so changeUnitState dereferences
     * them once the VPN says it is running.
     */
    ServerEntity serverParser;

    /**
     * Proxy address built from serverParser; startVPN copies it into LocalVpnService.ProxyUrl
     * right before starting the service.
     */
    String ProxyUrl;

    /**
     * Reused by onLogReceived to split the current time into hours, minutes and seconds.
     */
    private Calendar mCalendar;

    /**
     * 发送连接成功通知的重试次数
     */
    private int reportTime = 0;

    /**
     * 最大重试次数
     */
    private static final int REPORT_MAX_TIME = 4;

    /**
     * Time in milliseconds of the last back press that showed the exit hint; nextBackToExit
     * measures the next press against it with a 2000 ms window.
     */
    private long exitTime = 0;

    private static final String TAG = "MainActivity";

    /**
     * Banner ad created in code and added to the bottom layout. It starts hidden, and only the
     * device-info reply makes it visible, for accounts whose buyed value is not "1".
     */
    private AdView mAdView;

    public static final String admobId4TestBanner = "ca-app-pub-3940256099942544/6300978111";
    public static final String admobIdBannerdAd = "YOUR_BANNER_AD_UNIT_ID";
    public static final String admobIdRewardAd = "YOUR_REWARD_AD_UNIT_ID";
    public static final String admobAppId = "YOUR_ADMOB_APP_ID";
    public static final String admobId4TestReward = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Rewarded video offered from the expiry dialog. onRewarded sends the reward request to the
     * server, and onRewardedVideoAdClosed loads the next video.
     */
    private RewardedVideoAd mRewardedVideoAd;

    // Request code for invite
    private static final int REQUEST_INVITE = 666;

    /**
     * mNetworkHandler is created here, before onResume issues the first account request through
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mNetworkHandler = new ConnectionHandler(this);
        setTitlePadding();

        // Views must be bound by loadUnits first, because the status bar tint needs mDrawerLayout
        // and UnitsAppearanceManager works on the bound widgets.
        loadUnits();
        StatusBarUtil.setTranslucentForDrawerLayout(this, mDrawerLayout, 50);
        mUnitsManager = new UnitsAppearanceManager(this);
        mUnitsManager.initUnits();
        // Pairs with the removal in onDestroy; from here on, VPN state changes arrive in
        // onStatusChanged.
        LocalVpnService.addOnStatusChangedListener(this);

        initAllAds();
    }

    /**
     * Initialises the ads SDK with the app id and starts loading the first rewarded video. It then
     * adds a hidden smart-banner view to the bottom layout and starts loading it at once, so
     * handleGetDeviceInfoSuccessMessage only has to change its visibility.
     */
    private void initAllAds() {
        MobileAds.initialize(this, admobAppId);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        //初始化adview
        mAdView = new AdView(this);
        mAdView.setVisibility(View.GONE);
        mAdView.setAdUnitId(admobIdBannerdAd);//主ID
        mAdView.setAdSize(AdSize.SMART_BANNER);

        ((LinearLayout)findViewById(R.id.ll_bottom)).addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder()
                                    .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

    }

    /**
     * Called when the user earns the video reward. It calls ConnectUtil.adtime with the value 1800
     * and leaves the reply to mNetworkHandler.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        ConnectUtil.adtime(this,1800,mNetworkHandler);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * Loads a new video once this one closes, so the expiry dialog has one ready next time.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }


    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * 加载视屏广告
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(admobIdRewardAd,
                new AdRequest.Builder()
                        .build());
    }

    /**
     * Static nested class that holds the activity only through a WeakReference, so queued messages
     * neither keep a destroyed activity in memory nor touch its views. Each message code is routed
     * to one handler method, except 353 and 354, which are handled inline.
     */
    private static class ConnectionHandler extends Handler {

        /**
         * 持有一个MainActivity类型的实例
         */
        private WeakReference<MainActivity> mOuter;

        private ConnectionHandler(MainActivity mainActivity) {
            mOuter = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference is null once the activity has been collected; the message is then only
            // logged and dropped.
            MainActivity mainActivity = mOuter.get();
            if (mainActivity == null) {
                Log.e("StoreActivity", "Warning: payment handler called but no activity instance!");
                return;
            }
            switch (msg.what) {
                case 262:
                    mainActivity.handleGetServerSuccessMessage(msg);
                    break;
                case 261:
                    mainActivity.handleGetServerErrorMessage(msg);
                    break;
                case 264:
                    mainActivity.handleSendConnectedSuccessMessage(msg);
                    break;
                case 263:
                    mainActivity.handleSendConnectedErrorMessage(msg);
                    break;
                case 266:
                    mainActivity.handleSendDisConnectedSuccessMessage(msg);
                    break;
                case 265:
                    mainActivity.handleSendDisconnectedErrorMessage(msg);
                    break;
                case 290:
                    mainActivity.handleGetDeviceInfoSuccessMessage(msg);
                    break;
                case 289:
                    mainActivity.handleGetDeviceInfoErrorMessage(msg);
                    break;
                case 292:
                    mainActivity.handleGetUserInfoSuccessMessage(msg);
                    break;
                case 291:
                    mainActivity.handleGetUserInfoErrorMessage(msg);
                    break;

                // initUser starts a fresh account request, and its success handler redraws the
                // remaining time.
                case 353:
                    // 更新用户时间
                    mainActivity.initUser();
                    Toast.makeText(mainActivity,"Success! Thank you.",Toast.LENGTH_SHORT).show();

                    break;
                case 354:
                    Toast.makeText(mainActivity,"Network Error. Please contact us to add your time. Sorry.",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the system status_bar_height dimension and moves the root layout down by that many
     * pixels, because the drawer layout is tinted translucent under the status bar. If the
     * resource is missing, its id is 0 and the margin stays 0.
     */
    private void setTitlePadding() {
        int statusBarHeight = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        LinearLayout llsetTitle=(LinearLayout)findViewById(R.id.rootll);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0,statusBarHeight,0,0);
        llsetTitle.setLayoutParams(params);
    }

    /**
     * Binds the widgets, starts the connect button fully transparent (alpha 0) and wires the
     * clicks. It fills the user name and remaining time from saved preferences, so the screen
     * shows values before the account request returns.
     */
    private void loadUnits() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mConnectButton = (ConnectButton) findViewById(R.id.connect_button);
        mAddTime = (TextView) findViewById(R.id.addTime);
        mCountDownTextView = (CountDownTextView) findViewById(R.id.remainTime);
        mNavigationView = (NavigationView) findViewById(R.id.drawer_nv);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mCalendar = Calendar.getInstance();
        mConnectButton.setAlpha(0);

        mConnectButton.setOnClickListener(this);
        mAddTime.setOnClickListener(new OnShopButtonClickListener(this,true));

        mInterruptNotification = new InterruptNotification(this);

        initDrawerLayout(mDrawerLayout, mToolbar);
        initSideBar(mNavigationView);
        initToolbar(mToolbar);

        mUserIdTextView = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.userId_TV);
        // This key, trailing space included, must match exactly the key written by both account
        // success handlers.
        mUserIdTextView.setText(PreferenceUtils.readPreference(this, "username "));
        mUserIdTextView.setOnClickListener(this);

        mCountDownTextView.setText(TimeUtil.remainTimeFormat(this, PreferenceUtils.readPreference(this, "expire_in")));

    }

    /**
     * 加载用户信息
     */
    private void initUser() {

        // Logged-in accounts refresh user info by the saved device_id; other accounts refresh
        // device info. The returned boolean goes into isUpdatedSuccess or isCreatedSuccess, and
        // the matching success handler parses the reply only while that flag is true.
        if (AppUtils.checkIsLogin(this)) {
            Log.d(TAG, "网络请求 - 开始更新用户信息");
            isUpdatedSuccess = ConnectUtil.getUserInfo(this,
                    mNetworkHandler,
                    PreferenceUtils.readPreference(this,
                            "device_id"));

        } else {
            Log.d(TAG, "网络请求 - 开始更新设备信息");
            isCreatedSuccess = ConnectUtil.getDeviceInfo(this, mNetworkHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_button:
                onConnectButtonClick();
                break;
            case R.id.userId_TV:
                onUserIdTextViewClick();
                break;
        }
    }

    /**
     * ConnectButton被点击事件
     */
    public void onConnectButtonClick() {
        // The button stays disabled while an attempt runs; the checks and reply handlers below
        // call setEnable when the attempt ends or fails.
        mConnectButton.setDisable();
        // IsRunning is the service's shared static flag, which lets the same button toggle between
        // connecting and disconnecting.
        if (LocalVpnService.IsRunning) {
            stopVPNProcess();
        } else {
            startVPNProcess();
        }
    }

    /**
     * 拷贝用户ID
     */
    private void onUserIdTextViewClick() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("uerId", mUserIdTextView.getText()));
        Toast.makeText(this, R.string.mian_toastCopyed, Toast.LENGTH_SHORT).show();
    }

    /**
     * ConnectButton 是 "连接" 时的回调方法
     * 获取相应数据辅助VPN连接
     */
    private void startVPNProcess() {

        // Checks run in order: network, account, remaining time. Each failing check re-enables the
        // button itself before returning. Only when all three pass does the UI switch to its
        // pre-connect look and the server request start.
        if (!checkIfHasNetwork()) {
            return;
        }
        if (!checkIfHasUser()) {
            return;
        }
        if (showExpireDialogIfNeeded()) {
            return;
        }
        mUnitsManager.changeUnitAppearanceForPreConnect();
        Log.d(TAG, "网络请求 - 开始获取服务器信息");
        // 服务器数据请求
        ConnectUtil.getServerInfo(this, mNetworkHandler);
    }

    /**
     * Returns true, after showing the subscribe-or-watch dialog, when the account time has run
     * out; startVPNProcess then stops.
     */
    private boolean showExpireDialogIfNeeded() {
        if (!checkIfHasEnoughTime()) {
            hintUserSubscribe();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有对网络
     *
     * @return boolean
     */
    private boolean checkIfHasNetwork() {
        boolean isNetworkFail = !NetWorkUtil.hasNetWork(this);
        if (isNetworkFail) {
            Toast.makeText(this, R.string.mian_toastCheckNetwork, Toast.LENGTH_SHORT).show();
            mConnectButton.setEnable();
        }
        return !isNetworkFail;
    }

    /**
     * 用户信息是否获取成功
     *
     * @return boolean
     */
    private boolean checkIfHasUser() {
        // Without account data, it starts another account request and asks the user to try again.
        // hasUser becomes true only in a success handler whose request flag was set.
        if (!hasUser) {
            initUser();
            Toast.makeText(this, R.string.mian_toastGetUserinfo, Toast.LENGTH_SHORT).show();
            mConnectButton.setEnable();
            return false;
        }
        return true;
    }

    /**
     * 判断用户是否有多余时间
     *
     * @return boolean
     */
    private boolean checkIfHasEnoughTime() {
        // expire_in is taken as seconds and compared with the current milliseconds, and -1 counts
        // as unlimited. Example: "100" gives 100000 ms, which is before now, so time has run out
        // and the button is re-enabled; "-1" fails the second condition and always passes.
        boolean hasEnoughTime = true;
        if (Long.parseLong(User.getInstance(this).getExpire_in()) * 1000 <= System.currentTimeMillis()
                && Long.parseLong(User.getInstance(this).getExpire_in()) != -1) {
            hasEnoughTime = false;
            mConnectButton.setEnable();
        }
        return hasEnoughTime;
    }

    /**
     * 提醒用户订阅或观看激励视频
     */
    private void hintUserSubscribe() {
        // The first listener opens StoreActivity. The second plays the rewarded video only if one
        // has finished loading; otherwise the tap just closes the dialog.
        new ExpireHintDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent storeIntent = new Intent(MainActivity.this, StoreActivity.class);
                startActivity(storeIntent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        }, null).show();
    }

    /**
     * 请求VPN权限，已授权则直接启动VPN
     */
    private void preStartVpn() {

        // Set before starting, so the disconnect handlers treat a later drop as accidental;
        // stopVpn clears it for a disconnect the user asked for.
        LocalVpnService.ActiveCloseProtect = true;
        // A null intent means VPN permission is already granted. Otherwise the system consent
        // screen opens, and its answer reaches onActivityResult under request code 1985.
        Intent intent = LocalVpnService.prepare(this);
        if (intent == null)
            startVPN();
        else
            startActivityForResult(intent, 1985);
    }

    /**
     * Copies ProxyUrl into the service's static field, then starts the service; the service later
     * reports its running state through onStatusChanged.
     */
    private void startVPN() {
        onLogReceived("starting...");
        LocalVpnService.ProxyUrl = ProxyUrl;
        startService(new Intent(this, LocalVpnService.class));
    }

    /**
     * Clears ActiveCloseProtect first, so the coming disconnect is shown as user-initiated, and
     * then lowers the shared IsRunning flag. The service gets no direct stop call here.
     */
    private void stopVpn() {
        LocalVpnService.ActiveCloseProtect = false;
        LocalVpnService.IsRunning = false;
    }

    /**
     * Entry point for a user-initiated disconnect: it switches the UI to its pre-disconnect look,
     * then lowers the flags.
     */
    public void stopVPNProcess() {
        mUnitsManager.changeUnitAppearanceForPreActiveDisconnect();
        stopVpn();
    }

    /**
     * Called by LocalVpnService on status changes. A NullPointerException raised by the UI update
     * or the report is logged here instead of reaching the service.
     */
    @Override
    public void onStatusChanged(final String status, final Boolean isRunning) {
        try {
            changeUnitState(isRunning);
            onLogReceived(status);
        } catch (NullPointerException e) {
            Log.e(TAG, "MainActivity is null!");
        }
    }

    /**
     * 根据VPN的连接状态改变UI的显示
     */
    private void changeUnitState(boolean isRunning) {
        // A running VPN triggers the connection report with the stored server's password, port and
        // id, and reportTime is reset so the retry budget starts fresh. A stopped VPN triggers the
        // disconnect report. The reply to either report decides the final UI state.
        if (isRunning) {
            mInterruptNotification.cancel();
            Log.d(TAG, "网络请求 - 开始通知服务器连接完成");
            reportTime = 0;
            ConnectUtil.sendConnected(this,
                    mNetworkHandler,
                    serverParser.getServer_pass(),
                    serverParser.getServer_port(),
                    serverParser.getServer_id());

        } else {
            Log.d(TAG, "网络请求 - 开始通知服务器连接断开");
            ConnectUtil.sendDisconnect(this, mNetworkHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1985 is the request code used by preStartVpn. A refused permission walks the UI through
        // the connected, pre-disconnect and active-disconnect looks, in that order, to end in the
        // idle state, and re-enables the button; this branch returns before
        // super.onActivityResult.
        if (requestCode == 1985) {
            if (resultCode == RESULT_OK) {
                startVPN();
            } else {
                onLogReceived("canceled.");
                mUnitsManager.changeUnitAppearanceForVPNConnected();
                mUnitsManager.changeUnitAppearanceForPreActiveDisconnect();
                mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
                mConnectButton.setEnable();
            }
            return;
        }
        else if (requestCode == REQUEST_INVITE) {
            if (resultCode == RESULT_OK) {
                // Get the invitation IDs of all sent messages
                String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
                if(ids != null && ids.length >0){
                    Toast.makeText(this,"Thank You!",Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Disconnects the live service and stops listening for status changes. If the shared flag
        // still reads running, it reports the disconnect; that reply is dropped by the handler
        // once the activity is gone. The rewarded ad is released last, after super.onDestroy.
        mUnitsManager.onDestroy();
        if (LocalVpnService.Instance != null) {
            LocalVpnService.Instance.disconnectVPN();
        }
        LocalVpnService.removeOnStatusChangedListener(this);
        //如果连接状态为运行，发送断开连接的通知
        if (LocalVpnService.IsRunning) {
            Log.d(TAG, "退出程序 - 开始通知服务器连接断开");
            ConnectUtil.sendDisconnect(this, mNetworkHandler);
        }
        super.onDestroy();
        mRewardedVideoAd.destroy(this);
    }

    @Override
    protected void onResume() {
        // Restarts the countdown and the ad, and refreshes the account on every resume. It then
        // shows a pending push message or, only when none was handled, counts towards the rating
        // prompt, so the two never appear on the same resume.
        super.onResume();
        mUnitsManager.onResume();
        mCountDownTextView.startCountdown();
        setHeadBar(AppUtils.checkIsLogin(this));
        initUser();
        mRewardedVideoAd.resume(this);

        if(!handleMessagePayloadIfNeeded()){
            showRatingDialog(3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mUnitsManager.onPause();
        mCountDownTextView.stopCountdown();
        mRewardedVideoAd.pause(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replacing the stored intent lets the next onResume read push extras that arrive while
        // the activity is already running.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * 检查是否有push消息并弹出框提醒显示
     * @return true：有消息payload并且已提醒过了
     */
    private boolean handleMessagePayloadIfNeeded(){

        // Push data arrives as extras: MESSAGE_PAYLOAD must be "YES", and MESSAGE_PAYLOAD_COUNT
        // gives n, the number of entries MESSAGE_PAYLOAD0 to MESSAGE_PAYLOAD(n-1) to read. Returns
        // true only if a dialog was shown or a url was opened.
        Intent messageIntent = getIntent();
        String messagePayloadExist = messageIntent.getStringExtra("MESSAGE_PAYLOAD");
        boolean handled = false;
        if(messagePayloadExist != null && messagePayloadExist.equals("YES")){
            int messagePayloadSize = messageIntent.getIntExtra("MESSAGE_PAYLOAD_COUNT",0);
            if(messagePayloadSize > 0){
                // Each entry is removed once read, and the marker is removed at the end, so the
                // same message is not shown again on the next resume. A later duplicate key
                // overwrites an earlier one.
                Map<String, String> out = new HashMap<>();
                for (int i = 0; i< messagePayloadSize; i++){
                    // e.g. MESSAGE_PAYLOAD2 = message@test
                    String messagePayload = messageIntent.getStringExtra("MESSAGE_PAYLOAD"+i);
                    if(messagePayload!= null){
                        // Only the first "@" separates the key, as a value such as a mail url may hold one.
                        String[] array = messagePayload.split("@", 2);
                        // An entry without "@" splits into one element and is skipped.
                        if(array.length == 2){
                            out.put(array[0],array[1]);
                        }
                    }
                    messageIntent.removeExtra("MESSAGE_PAYLOAD"+i);
                }
                // Without both message and title, only a url is acted on, by opening it in a
                // viewer; if there is no url either, nothing is shown and handled stays false.
                // Example: entries "title@Hi" and "message@Hello" build a dialog instead.
                if(out.get("message")==null || out.get("title")==null){
                    if(out.get("url")!=null){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(out.get("url")));
                        startActivity(intent);
                        handled = true;
                    }
                } else {
                    final String targetUrl = out.get("url");
                    final String targetActivity = out.get("activity");
                    // The OK button first starts the activity whose fully qualified class name is
                    // under "activity", ignoring a name that does not resolve, and then opens
                    // "url" if present; both may run.
                    AlertDialog finalDialog = new AlertDialog.Builder(this)
                            .setMessage(out.get("message"))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(targetActivity != null){
                                        try {
                                            Intent activityIntent = new Intent(MainActivity.this,Class.forName(targetActivity));
                                            startActivity(activityIntent);
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if(targetUrl!=null){
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                                        startActivity(intent);
                                    }
                                }
                            })
                            .setTitle(out.get("title"))
                            .setCancelable(true)
                            .create();
                    finalDialog.show();
                    handled = true;
                }
            }
        }
        messageIntent.removeExtra("MESSAGE_PAYLOAD");
        return handled;
    }

    /**
     * 获取加时按钮是否显示
     *
     * @param buyed String
     */
    private void checkAddTime(String buyed) {
        // A null buyed counts as "0". The add-time control is hidden only when time remains and
        // buyed is exactly 1. Example: buyed "1" with expired time still shows the control.
        buyed = buyed == null ? "0" : buyed;
        if (checkIfHasEnoughTime() && Integer.parseInt(buyed) == 1) {
            mAddTime.setVisibility(View.INVISIBLE);
        } else {
            mAddTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设备信息更新失败回调
     *
     * @param msg Message
     */
    private void handleGetDeviceInfoErrorMessage(Message msg) {
        Log.d(TAG, "网络请求错误 - 发送更新设备请求失败");
        if (!isFinishing()) {
            isCreatedSuccess = false;
        }
    }

    /**
     * 设备信息更新成功回调
     *
     * @param msg Message
     */
    private void handleGetDeviceInfoSuccessMessage(Message msg) {
        // Parses the reply only when getDeviceInfo reported success. It fills the User singleton,
        // saves expire_in, device_id, buyed and the name, updates the header, countdown and
        // add-time control, and shows the banner unless buyed is "1". Otherwise the views fall
        // back to their default texts and hasUser becomes false, so the next connect attempt
        // requests the account again.
        if (isCreatedSuccess) {

            hasUser = true;
            Log.d(TAG, "网络请求成功 - 更新设备信息成功");
            // 解析更新数据
            DeviceEntity creatUser = new Gson().fromJson(msg.obj + "", new TypeToken<DeviceEntity>() {
            }.getType());
            User.getInstance(this).setDevice_id(creatUser.getDevice_id());
            User.getInstance(this).setExpire_in(creatUser.getExpire_in());
            User.getInstance(this).setBuyed(creatUser.getBuyed());
            User.getInstance(this).setUsername(creatUser.getDevice_name());

            // 保存用户信息
            PreferenceUtils.savePreference(this, "expire_in", User.getInstance(this).getExpire_in());
            PreferenceUtils.savePreference(this, "device_id", User.getInstance(this).getDevice_id());
            PreferenceUtils.savePreference(this, "buyed", User.getInstance(this).getBuyed());
            PreferenceUtils.savePreference(this, "username ", User.getInstance(this).getUsername());

            //显示用户信息到View上
            mUserIdTextView.setText(User.getInstance(this).getUsername());
            mCountDownTextView.setText(TimeUtil.remainTimeFormat(this, User.getInstance(this).getExpire_in()));
            checkAddTime(User.getInstance(this).getBuyed());

            if ("1".equals(creatUser.getBuyed())) {
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.VISIBLE);
            }

        } else {
            hasUser = false;
            Log.d(TAG, "网络请求成功 - 更新设备信息失败");
            mUserIdTextView.setText(R.string.side_userIdDefaultValue);
            mCountDownTextView.setText(R.string.main_remianTimeDefaultValue);
        }
    }

    /**
     * 用户信息更新失败回调
     *
     * @param msg Message
     */
    private void handleGetUserInfoErrorMessage(Message msg) {
        Log.d(TAG, "网络请求错误 - 发送更新用户信息请求失败");
        isUpdatedSuccess = false;
    }

    /**
     * 用户信息更新成功回调
     *
     * @param msg Message
     */
    private void handleGetUserInfoSuccessMessage(Message msg) {
        // Same pattern for logged-in accounts. The trial flag is kept through a static setter and
        // saved under the key trail. buyed, the add-time control and the banner are left as they
        // were.
        if (isUpdatedSuccess) {
            hasUser = true;
            Log.d(TAG, "网络请求成功 - 更新用户信息成功");
            // 解析数据
            UserInfoEntity userInfo = new Gson().fromJson(msg.obj + "", new TypeToken<UserInfoEntity>() {
            }.getType());
            User.getInstance(this).setDevice_id(userInfo.getDevice_id());
            User.getInstance(this).setExpire_in(userInfo.getExpire_in());
            User.getInstance(this).setUid(userInfo.getUid());
            User.getInstance(this).setUsername(userInfo.getUsername());
            User.setTrial(userInfo.getTrial());

            // 存入数据
            PreferenceUtils.savePreference(this, "device_id", User.getInstance(this).getDevice_id());
            PreferenceUtils.savePreference(this, "expire_in", User.getInstance(this).getExpire_in());
            PreferenceUtils.savePreference(this, "uid", User.getInstance(this).getUid());
            PreferenceUtils.savePreference(this, "username ", User.getInstance(this).getUsername());
            PreferenceUtils.savePreference(this, "trail", User.getTrial());

            mUserIdTextView.setText(User.getInstance(this).getUsername());
            mCountDownTextView.setText(TimeUtil.remainTimeFormat(this, User.getInstance(this).getExpire_in()));
        } else {
            Log.d(TAG, "网络请求成功 - 更新用户信息失败");
            hasUser = false;
            mUserIdTextView.setText(R.string.side_userIdDefaultValue);
            mCountDownTextView.setText(R.string.main_remianTimeDefaultValue);
        }
    }

    /**
     * 服务器信息获取失败回调
     *
     * @param msg Message
     */
    private void handleGetServerErrorMessage(Message msg) {
        // Ends a failed connect attempt: re-enables the button, restores the disconnected look and
        // lets HttpErrorParser build the toast from the message, with the server-failure text
        // passed along.
        mConnectButton.setEnable();
        Log.d(TAG, "网络请求错误 - 获取服务器请求失败");
        mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
        HttpErrorParser.httpErrorToast(this, msg, R.string.mian_toastGetServerFailed);
    }

    /**
     * 服务器信息获取成功回调
     *
     * @param msg Message
     */
    private void handleGetServerSuccessMessage(Message msg) {
        Log.d(TAG, "网络请求成功 - 获取服务器信息成功");
        // 解析数据
        try {
            // Any exception while parsing or building the address, including from a null parse
            // result, aborts the attempt with the same cleanup as a request error.
            serverParser = new Gson().fromJson(msg.obj + "", new TypeToken<ServerEntity>() {
            }.getType());

            Log.i("serverParser", serverParser.toString());
            // 服务器信息准备，服务器数据获取完整
            ProxyUrl = "ss://aes-256-cfb:" + serverParser.getServer_pass() + "@" + serverParser.getHostname() + ":" + serverParser.getServer_port();
            preStartVpn();
        } catch (Exception e) {
            Log.e(TAG, "服务器信息解析失败，中断连接.");
            mConnectButton.setEnable();
            mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
            Toast.makeText(this, R.string.mian_toastGetServerFailed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 服务器连接状态上传失败回调
     *
     * @param msg Message
     */
    private void handleSendConnectedErrorMessage(Message msg) {
        // Retries the report with the same server data, passing the retry index to
        // HttpDataConn.setTimeout before counting it. Trace: the first send runs with reportTime
        // 0, and failures at 0, 1, 2 and 3 each retry, so there are four retries and five sends in
        // all. The fifth failure restores the timeout, shows the disconnected look, lowers the VPN
        // flags and shows an error toast.
        if (reportTime < REPORT_MAX_TIME) {
            Log.d(TAG, "网络请求 - 发送连接成功通知失败，重试中，当前重试次数为: " + (reportTime + 1));
            HttpDataConn.setTimeout(reportTime);
            reportTime++;
            ConnectUtil.sendConnected(this,
                    mNetworkHandler,
                    serverParser.getServer_pass(),
                    serverParser.getServer_port(),
                    serverParser.getServer_id());
        } else {
            Log.d(TAG, "网络请求错误 - 发送连接成功通知失败");
            // 恢复超时时间
            HttpDataConn.resetTimeOut();

            mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
            stopVpn();
            HttpErrorParser.httpErrorToast(this, msg, R.string.mian_toastConnectFialed);
        }
    }

    /**
     * 服务器连接状态上传成功回调
     *
     * @param msg Message
     */
    private void handleSendConnectedSuccessMessage(Message msg) {
        // The connection counts as established only now, once the server has acknowledged it: the
        // timeout changed by retries is reset, the UI shows connected and the button is enabled.
        Log.d(TAG, "网络请求成功 - 发送连接成功通知成功");
        // 恢复超时时间
        HttpDataConn.resetTimeOut();

        mUnitsManager.changeUnitAppearanceForVPNConnected();
        mConnectButton.setEnable();
    }

    /**
     * 服务器中断服务上传失败回调
     *
     * @param msg Message
     */
    private void handleSendDisconnectedErrorMessage(Message msg) {
        Log.d(TAG, "网络请求错误 - 发送断开连接通知失败");

        // If ActiveCloseProtect is still true, the user did not ask to stop, so the drop is shown
        // as accidental and an interruption notification is posted.
        if (LocalVpnService.ActiveCloseProtect) {
            mUnitsManager.changeUnitAppearanceForVPNAccidentDisconnect();
            mInterruptNotification.sendInterruptNotification();
        } else {
            mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
        }
        mConnectButton.setEnable();
    }

    /**
     * 服务器中断服务上传成功回调
     *
     * @param msg Message
     */
    private void handleSendDisConnectedSuccessMessage(Message msg) {
        // Mirrors the error handler above, so whether the disconnect report succeeded does not
        // change what the user sees.
        Log.d(TAG, "网络请求成功 - 发送断开连接通知成功");
        if (LocalVpnService.ActiveCloseProtect) {
            mUnitsManager.changeUnitAppearanceForVPNAccidentDisconnect();
            mInterruptNotification.sendInterruptNotification();
        } else {
            mUnitsManager.changeUnitAppearanceForVPNActiveDisconnect();
        }
        mConnectButton.setEnable();
    }

    public void handleSendLaunchStasticalErrorMessage(Message msg) {
        Log.d(TAG, "报告启动统计失败 - 发送启动统计请求失败");
    }

    public void handleSendLaunchStasticalSuccessMessage(Message msg) {
        Log.d(TAG, "报告启动统计成功 - 发送启动统计请求成功");

        // Writes the flag only when the stored value is not already "true", so repeated successes
        // cause no further writes.
        if (!PreferenceUtils.readPreference(this, "is_send_device_success").equals("true")) {
            PreferenceUtils.savePreference(this, "is_send_device_success", "true");
        }
    }

    /**
     * 设置DrawerLayout
     *
     * @param drawerLayout DrawerLayout
     * @param toolbar      Toolbar
     */
    private void initDrawerLayout(DrawerLayout drawerLayout, Toolbar toolbar) {
        // The toggle links the toolbar's navigation icon to the drawer; syncState matches the icon
        // to the drawer's current state, and the listener keeps it in step afterwards.
        ActionBarDrawerToggle toogle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.main,
                R.string.main);
        toogle.syncState();
        mDrawerLayout.addDrawerListener(toogle);
    }

    /**
     * 设置ToolBar
     *
     * @param toolbar Toolbar
     */
    private void initToolbar(Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.main_toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the store item is handled; returning false leaves the event unconsumed.
                if (item.getItemId() == R.id.main_store) {
                    Intent storeIntent = new Intent(MainActivity.this, StoreActivity.class);
                    startActivity(storeIntent);
                }
                return false;
            }
        });
        // 去除Toolbar阴影 (5.0+)
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0);
        }
    }

    /**
     * 设置侧边栏
     *
     * @param navigationView NavigationView
     */
    private void initSideBar(NavigationView navigationView) {
        navigationView.setItemBackgroundResource(R.color.main_white);
        // Indexes 0 and 1 must stay aligned with the help and about cases below.
        final Class[] targetActivities = new Class[]{
                QAMainActivity.class,
                AboutUsActivity.class
        };
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.side_items_help:
                        Intent helpIntent = new Intent(MainActivity.this, targetActivities[0]);
                        startActivity(helpIntent);
                        break;
                    case R.id.side_items_invite_friends:
                        MainActivity.this.onInviteClicked();
                        break;
                    case R.id.side_items_likeUs:
                        AppUtils.openFacebook(MainActivity.this);
                        break;

                    case R.id.side_items_contactUs:
                        AppUtils.sendEmail(MainActivity.this);
                        break;
                    case R.id.side_items_about:
                        Intent aboutUsIntent = new Intent(MainActivity.this, targetActivities[1]);
                        startActivity(aboutUsIntent);
                        break;
                }
                // Returning false keeps the tapped item from being shown as selected in the
                // drawer.
                return false;
            }
        });
    }

    /**
     * Builds an app-invite intent with a message, deep link and call-to-action; the result comes
     * back to onActivityResult under REQUEST_INVITE.
     */
    private void onInviteClicked() {
            Intent intent = new AppInviteInvitation.IntentBuilder("Try Ultra VPN for FREE!")
                    .setMessage("I found Ultra VPN app. Protect privacy, access restricted websites and optimize connection speed")
                    .setDeepLink(Uri.parse("https://play.google.com/store/apps/details?id=com.gm.ultraspeed"))
                    .setCallToActionText("Install Now")
                    .setOtherPlatformsTargetApplication(1,
                            "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com")
                    .build();
            startActivityForResult(intent, REQUEST_INVITE);
        }

    /**
     * 输出带时间戳的VPN日志
     *
     * @param info log内容
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onLogReceived(String info) {

        // Example: at 9:05:03, "starting..." is logged as "[09:05:03] starting..." followed by a
        // newline, with each field zero-padded to two digits.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        final String logString = String.format(
                "[%1$02d:%2$02d:%3$02d] %4$s\n",
                mCalendar.get(Calendar.HOUR_OF_DAY),
                mCalendar.get(Calendar.MINUTE),
                mCalendar.get(Calendar.SECOND),
                info);

        Log.i("SS-LOG", logString);
    }

    // 双击返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer; otherwise nextBackToExit decides. Either way the key
        // is consumed, so the default back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //开启抽屉关闭抽屉
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
            nextBackToExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With no VPN running, one press finishes the activity. While the VPN runs, a press more than
     * 2000 ms after the last hint shows the hint again, and a press within 2000 ms sends the user
     * to the home screen without finishing, so onDestroy does not disconnect. Example: hint at t,
     * a press at t+1500 goes home, a press at t+2500 shows the hint again.
     */
    private void nextBackToExit() {
        if (!LocalVpnService.IsRunning) {
            finish();
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.mian_nextToExitHint), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // 返回桌面
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    private void setHeadBar(boolean isLogin) {
    }

    /**
     * RATING_SESSION counts resumes that had no push message. With sessionLimit 3, stored values
     * 0, 1 and 2 are bumped to 1, 2 and 3; at 3 the counter goes back to 0 and the dialog opens
     * 300 ms later. The dialog therefore appears on every fourth such resume until 0xff is stored.
     */
    private void showRatingDialog(int sessionLimit) {

        int readRatingSession = PreferenceUtils.readPreferenceInt(this, "RATING_SESSION");
        // 0xff : block ask anymore.
        if (readRatingSession == 0xff) {
            return;
        }
        if (readRatingSession < sessionLimit) {
            PreferenceUtils.savePreferenceInt(this, "RATING_SESSION", readRatingSession+1);
        } else {
            PreferenceUtils.savePreferenceInt(this, "RATING_SESSION", 0);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AppRatingDialog.Builder()
                            .setPositiveButtonText("Submit")
                            .setNegativeButtonText("Cancel")
                            .setNeutralButtonText("Later")
                            .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent!!!"))
                            .setDefaultRating(5)
                            .setTitle("How was your experience with us?")
                            .setTitleTextColor(R.color.text_dark_gray)
                            .setDescription("Please select some stars and give your feedback, you will be rewarded with 1 day of FREE VPN time, Thank You.")
                            .setDescriptionTextColor(R.color.text_dark_gray)
                            .setDefaultComment("This app is pretty cool!")
                            .setStarColor(R.color.main_red)
                            .setNoteDescriptionTextColor(R.color.main_red)
                            .setHint("Please write your comment here ...")
                            .setHintTextColor(R.color.main_white)
                            .setCommentTextColor(R.color.main_white)
                            .setCommentBackgroundColor(R.color.commit_bg)
                            .create(MainActivity.this)
                            .show();
                }
            }, 300);
        }
    }

    /**
     * Any submit stops future prompts. A rating of 4 or more opens the store page 750 ms later,
     * falls back to the web page when no activity handles the market intent, and sends a non-empty
     * comment to the server. Lower ratings get only the thanks toast.
     */
    @Override
    public void onPositiveButtonClicked(int rating, String comment) {
        PreferenceUtils.savePreferenceInt(this, "RATING_SESSION", 0xff);
        Toast.makeText(this,"Thank You!",Toast.LENGTH_SHORT).show();
        if(rating >= 4){

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String url = MainActivity.this.getPackageName();
                    try {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + url)));
                    } catch (ActivityNotFoundException anfe) {
                        MainActivity.this.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
                    }
                }
            },750);
            if(comment!=null&&comment.length()>0){
                ConnectUtil.commit(this,comment,rating);
            }
        }
    }

    @Override
    public void onNegativeButtonClicked() {
        // save session value to 0xff as we can not ask any more.
        PreferenceUtils.savePreferenceInt(this, "RATING_SESSION", 0xff);
    }

    /**
     * "Later" leaves RATING_SESSION at the 0 written before the dialog opened, so the prompt
     * returns after the next full cycle of resumes.
     */
    @Override
    public void onNeutralButtonClicked() {

    }
}
