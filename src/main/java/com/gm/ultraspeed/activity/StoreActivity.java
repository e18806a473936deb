/*
 * Shows a grid of Google Play products, runs purchase and restore flows through GooglePayEntity
 * and ConnectUtil, and grants free time for watching a rewarded video ad. The helper classes are
 * handed mHandler, and PaymentHandler sends each message code it receives to one handle method on
 * this activity. A purchase runs in steps: a grid click asks for an order, the order reply is
 * parsed and passed to pay, and the pay result is reported together with the stored order id.
 * Restore starts from the toolbar menu and ends when a restore outcome or a no-purchase code hides
 * the resume dialog. The rewarded ad is created at the end of onCreate and follows the activity
 * lifecycle.
 */
package com.gm.ultraspeed.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.constant.GoogleGoodsConstant;
import com.gm.ultraspeed.customConponent.adapter.GoodsAdapter;
import com.gm.ultraspeed.customConponent.customView.ResumeDialog;
import com.gm.ultraspeed.entity.AdParamEntity;
import com.gm.ultraspeed.entity.GooglePayOrderEntity;
import com.gm.ultraspeed.httpUtil.ConnectUtil;
import com.gm.ultraspeed.store.GooglePayEntity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import googleplay.util.Inventory;
import googleplay.util.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends AppCompatActivity implements RewardedVideoAdListener{

	private final static String TAG = "StoreActivity";

    /**
     * Created first in onCreate because GooglePayEntity.init and every later payment and restore
     * call are handed this handler.
     */
    PaymentHandler mHandler;
	/**
	 * Position i holds product id i from GoogleGoodsConstant, and both setGoogleGoodsInfo and grid
	 * clicks depend on that order.
	 */
	private List<GoodsEntity> mGoodsList;
	private List<AdParamEntity> mAdList;// ad_param_list
	private GoodsAdapter mGoodsListAdapter;

	/**
	 * Set by a grid click just before googleplayConfirmBuy asks for an order for it.
	 */
	private GoodsEntity mCurrentPayGoods;
	/**
	 * Static and set from the order reply in callGoogleplayPay, then read in
	 * reportGooglePaySuccess, so a pay result is only handled correctly after an order has been
	 * parsed.
	 */
	private static  GooglePayOrderEntity mGooglePayOrderEntity;
	private TextView mGetFreeTime;

	// google play entity
    private GooglePayEntity  googlePayEntity;
    /**
     * Created hidden; the restore menu shows it and the restore outcome handlers hide it.
     */
    private ResumeDialog mResumeDialog;

	/*widget gui*/
	private Toolbar mToolbar;
	private GridView mGoodsListGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);

		mHandler = new PaymentHandler(this);
		// 1.init good list
		mGoodsList = new ArrayList<GoodsEntity>();
		initGoodsList(mGoodsList);

		// The adapter shares the mGoodsList instance, so prices written into the list later appear
		// once notifyDataSetChanged is called.
		mGoodsListAdapter = new GoodsAdapter(this, mGoodsList);

		googlePayEntity = new GooglePayEntity(this);
		googlePayEntity.init(mHandler);

		// 2.init ui
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mGoodsListGridView = (GridView) findViewById(R.id.grd_shop);
		initToolbar(mToolbar);
		// A transparent selector removes the default highlight when a grid cell is pressed.
		mGoodsListGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGoodsListGridView.setAdapter(mGoodsListAdapter);
		mGoodsListGridView.setOnItemClickListener(onGoodsClickListener);
		mResumeDialog = new ResumeDialog(this , false);


		//init ad/
		mGetFreeTime = (TextView)findViewById(R.id.freeTime);

		mGetFreeTime.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// If no ad has finished loading, the tap does nothing.
				if(mRewardedVideoAd.isLoaded())
					mRewardedVideoAd.show();
			}
		});

		// Runs last in onCreate; the listener above only reads mRewardedVideoAd when tapped, after
		// this has set it.
		initAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad instance is paused, resumed and destroyed alongside the activity.
		mRewardedVideoAd.resume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mRewardedVideoAd.pause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both the payment helper and the ad instance.
		googlePayEntity.destroy();
		mRewardedVideoAd.destroy(this);
	}

	private void initAd()
	{
		MobileAds.initialize(this, MainActivity.admobAppId);
		// One shared instance tied to this activity, which also receives all of its callbacks.
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd();
	}

	//ad start
	private RewardedVideoAd mRewardedVideoAd;

	private void loadRewardedVideoAd()
	{
		mRewardedVideoAd.loadAd("YOUR_AD_UNIT_ID",new AdRequest.Builder().build());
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
	public void onRewardedVideoAdClosed() {
		// Loads the next ad as soon as one closes, so a later tap on the free-time text has one
		// ready.
		loadRewardedVideoAd();
	}

	@Override
	public void onRewarded(RewardItem rewardItem)
	{
		// Half an hour, in seconds. One runnable shows a success toast and the other a failure toast.
		ConnectUtil.adtime(this, 3600/2, new Runnable() {
			
			@Override
			public void run() {
				toastOnUiThread("Success! Thank You.");
			}
		}, new Runnable() {
			
			@Override
			public void run() {
				toastOnUiThread("Network Error. Please contact us to add your time. Sorry.");
				
			}
		});
	}

	// adtime runs these callbacks on its worker thread, where a toast can't be shown
	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StoreActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

	}

	@Override
	public void onRewardedVideoCompleted() {

	}
	//ad end

	private void initToolbar(Toolbar toolbar)
	{
		toolbar.setNavigationIcon(R.drawable.btn_fanhui);
		toolbar.inflateMenu(R.menu.store_menu);
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// restore purchases
				if (googlePayEntity.canUserGooglePlay)
				{
					// Starts the restore query with mHandler; the dialog stays up until a restore
					// outcome handler hides it.
					googlePayEntity.quaryGoogleOwnedSubGoodsAnsy(mHandler, true);
					if (mResumeDialog != null)
						mResumeDialog.show();
				}
				else
				{
					// Without Google Play, code 320 reaches handleGoogleQuaryGoodInfoError, which
					// only refreshes the grid with no inventory, and the dialog is never shown.
					mHandler.sendEmptyMessage(320);
				}

				// Returning false reports the menu click as not consumed.
				return false;
			}
		});
	}

	// 1.init good list at first
	private void initGoodsList(List<GoodsEntity> list)
	{
        initGoogleGoodsList(list);
	}

	// 1.init Google play goods List
	private void initGoogleGoodsList(List<GoodsEntity> list)
	{
        initGoogleGoodsUI(list);
	}

	// 1.init google good UI
    private void initGoogleGoodsUI(List<GoodsEntity> list)
    {
        // Both image arrays hold four entries and are read at the same index as the product ids,
        // so each product gets the pair at its own position.
        int [] dazheImgs = { R.drawable.liuzhe, R.drawable.qizhe,
                R.drawable.jiuzhe, R.drawable.lingzhe };
        int [] feijiImgs = { R.drawable.hangtian, R.drawable.feiji,
                R.drawable.zhisheng, R.drawable.feitin };
        String [] googleProductIds = GoogleGoodsConstant.getGoogleProductId();
        for (int i = 0; i < googleProductIds.length; i++)
        {
            GoodsEntity goods = new GoodsEntity();
            goods.setImg_dazhe(dazheImgs[i]);
            goods.setGoodsId(googleProductIds[i]);
            goods.setImg_feiji(feijiImgs[i]);
            list.add(goods);
        }
    }

	// fill in descriptions and prices from the inventory, then refresh the grid
	private void setGoogleGoodsInfo(List<GoodsEntity> list, Inventory goodsInfo)
    {
        String [] googleProductIds = GoogleGoodsConstant.getGoogleProductId();
        // A null or empty inventory skips the fill, but the grid is still refreshed below.
        if (goodsInfo != null && goodsInfo.mSkuMap.size() != 0)
        {
            for (int i = 0; i < googleProductIds.length; i++)
            {
                SkuDetails skuDetails = goodsInfo
                        .getSkuDetails(googleProductIds[i]);
                // Products absent from the inventory keep whatever description and price they had.
                if (skuDetails != null)
                {
                    list.get(i).setGoodDiscription(skuDetails.getDescription());
                    list.get(i).setGoodsPriceString(skuDetails.getPrice());
                }
            }
        }
        ((GoodsAdapter) mGoodsListGridView.getAdapter())
                .notifyDataSetChanged();
	}
	AdapterView.OnItemClickListener onGoodsClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			googleGoodsClick(parent,view, position, id);
		}
	};

	private void googleGoodsClick(AdapterView<?> parent, View view, int position, long id)
	{
        // The position indexes mGoodsList directly, since the adapter was built over that same
        // list.
        this.mCurrentPayGoods = mGoodsList.get(position);
        this.googleplayConfirmBuy();
	}
	
	/*get order info interface*/
	private void googleplayConfirmBuy()
	{        
		googlePayEntity.getOrder(mHandler, mCurrentPayGoods); 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Every result is forwarded to the payment helper before the superclass sees it.
		googlePayEntity.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
	}

	/*handle get order success*/
	private void callPay(Message msg)
	{
		callGoogleplayPay(msg);
	}

	private void callGoogleplayPay(Message msg)
	{
		Gson gson = new Gson();  
		// The string form of msg.obj is parsed as JSON into the order, which replaces the static
		// order used later when reporting success.
		mGooglePayOrderEntity = gson.fromJson(msg.obj.toString(), new TypeToken<GooglePayOrderEntity>(){}.getType());  
		googlePayEntity.pay(mGooglePayOrderEntity, mHandler);
	}

	private void handleGooglepayRequestCode(Message msg)
	{
		reportGooglePaySuccess(msg);
	}

	private void handleSendOrderSuccess()
	{
		Toast.makeText(this, getString(R.string.shop_paySendOrderSuccessSuccess), Toast.LENGTH_SHORT).show();
	}

	private void handleSendOrderError() {
		Toast.makeText(this, getString(R.string.shop_paySendOrderSuccessError), Toast.LENGTH_SHORT).show();
	}

	private void handleGetOrderSuccess(Message msg)
	{
        callPay(msg);
            
	}

	private void handleGetOrderError()
	{
		Toast.makeText(this, getString(R.string.shop_payGetOrderError),
				Toast.LENGTH_SHORT).show();
    	}

    private void handleGoogleResumeSubGoodsSuccess()
    {
		Toast.makeText(this,R.string.shop_restore_purchase_success,Toast.LENGTH_SHORT).show();
		if (mResumeDialog != null)
        	mResumeDialog.hide();
	}

    private void handleGoogleResumeSubGoodsError()
    {
		Toast.makeText(this, R.string.shop_restore_purchase_failed, Toast.LENGTH_SHORT).show();
		if (mResumeDialog != null)
        	mResumeDialog.hide();
	}

	// 4.resume interface
	private void handleGoogleQuaryOwendSubGoodsInfoNone()
	{
		if (mResumeDialog != null)
			mResumeDialog.hide();

		Toast.makeText(this,  R.string.shop_noPurchaseCanResume, Toast.LENGTH_SHORT).show();

	}
	private void handleGoogleQuaryOwendSubGoodsInfoSuccess(Message msg)
	{
		Bundle data =(Bundle) msg.obj;
		String sku =data.getString("sku_id");
		String token =data.getString("token");
		// The sku and token come from the Bundle keys sku_id and token and are sent to the server
		// together with mHandler.
		ConnectUtil.resumePurchase(this, mHandler, sku, token);
	}

	private void handleGoogleQuaryGoodsInfoSuccess(Message msg)
	{
		setGoogleGoodsInfo(mGoodsList, (Inventory)msg.obj);
	}

	/**
	 * The parameter hides the field and is the PaymentHandler itself; posting 345 routes the
	 * failure to handleGoogleResumeSubGoodsError, which shows the restore-failed toast and hides
	 * the dialog.
	 */
	private void handleGoogleQuaryOwendSubGoodsInfoError(Handler mHandler)
	{
		mHandler.sendEmptyMessage(345);
	}

	private void handleGoogleQuaryGoodInfoError()
	{
        setGoogleGoodsInfo(mGoodsList, null);
    }

	// 5.google pay success
	public void reportGooglePaySuccess(Message msg)
	{
		Bundle data =(Bundle) msg.obj;
		String sku =data.getString("sku_id");
		String token =data.getString("token");
		// Uses the order id from the order parsed in callGoogleplayPay; the success toast is shown
		// straight away, without waiting for the reply to orderOK.
		ConnectUtil.orderOK( this, mHandler,mGooglePayOrderEntity.getOrder_id(),token,sku);
		Toast.makeText(this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
	}

	/*handler of Ui update*/
	private static class PaymentHandler extends Handler
	{
		/**
		 * A weak reference keeps the queued messages from holding the activity in memory after it
		 * is closed.
		 */
		private WeakReference<StoreActivity> mOuter;

		private PaymentHandler(StoreActivity shopActivity)
		{
			this.mOuter = new WeakReference<>(shopActivity);
		}

		  public void handleMessage(Message msg)
	      {
			   StoreActivity shopActivity = this.mOuter.get();
		       // Messages that arrive after the activity has been collected are logged and
		       // dropped.
		       if (shopActivity == null)
		       {
		           Log.e(TAG, "Warning: payment handler called but no activity instance!");
		           return;
		       }
			  // dispatch payment and restore results by message code
			  switch(msg.what)
			  {
			  case 276:
				  shopActivity.handleSendOrderSuccess();
			  	  break;
			  case 275:
				  shopActivity.handleSendOrderError();
			  	  break;
			  // 274 passes through handleGetOrderSuccess and callPay to callGoogleplayPay, which
			  // starts the payment.
			  case 274:
				  shopActivity.handleGetOrderSuccess(msg);		  
			  	  break;
			  case 273:
				  shopActivity.handleGetOrderError();
			  	  break;
			  case 352:
				  shopActivity.handleGoogleResumeSubGoodsSuccess();
			  	  break;
			  case 345:
				  shopActivity.handleGoogleResumeSubGoodsError();
			  	  break;
			  case 313:
				  // 313 leads to reportGooglePaySuccess, which reads the sku and token from the
				  // Bundle in msg.obj.
				  shopActivity.handleGooglepayRequestCode(msg);
			  	  break;
			  case 336:
				  shopActivity.handleGoogleQuaryGoodsInfoSuccess(msg);
			  	  break;
			  case 320:
				  shopActivity.handleGoogleQuaryGoodInfoError();
			  	  break;        
			  // Codes 340 and 343, 339 and 342, and 341 and 344 are each routed to the same
			  // handler.
			  case 340:
				  shopActivity.handleGoogleQuaryOwendSubGoodsInfoSuccess(msg);
			  	  break;
			  case 339:
				  shopActivity.handleGoogleQuaryOwendSubGoodsInfoError(this);
			  	  break;
			  case 341:
				  shopActivity.handleGoogleQuaryOwendSubGoodsInfoNone();
			  	  break;
                case 343:
                    shopActivity.handleGoogleQuaryOwendSubGoodsInfoSuccess(msg);
			  	  break;
                case 342:
                    shopActivity.handleGoogleQuaryOwendSubGoodsInfoError(this);
			  	  break;
                case 344:
                  shopActivity.handleGoogleQuaryOwendSubGoodsInfoNone();
	          	  break;
					
			  }
	      }

	}
	
}
