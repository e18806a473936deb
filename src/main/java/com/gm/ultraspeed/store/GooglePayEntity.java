/*
 * Runs Google Play in-app billing for the store screen and reports results to Android handlers as
 * numbered messages. The context must be the StoreActivity, init must run first: it creates the
 * IabHelper and starts asynchronous setup, whose result sets canUserGooglePlay, and that flag
 * gates pay and both inventory queries. pay launches a subscription purchase carrying the user's
 * udid as payload; the result is checked locally and a success message goes to the handler given
 * to init. StoreActivity must forward onActivityResult here for the purchase flow to finish, and
 * destroy disposes the helper so late callbacks quit.
 */
package com.gm.ultraspeed.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gm.ultraspeed.BuildScript;
import com.gm.ultraspeed.R;
import com.gm.ultraspeed.activity.StoreActivity;
import com.gm.ultraspeed.application.UltraspeedApplication;
import com.gm.ultraspeed.constant.GoodsEntity;
import com.gm.ultraspeed.constant.GoogleGoodsConstant;
import com.gm.ultraspeed.entity.BasePayOrderEntity;
import com.gm.ultraspeed.entity.GooglePayOrderEntity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.httpUtil.ConnectUtil;
import com.gm.ultraspeed.util.StatisticalHelper;

import googleplay.util.IabHelper;
import googleplay.util.IabResult;
import googleplay.util.Inventory;
import googleplay.util.Purchase;

import java.util.Arrays;

/**
 * @Description: TODO(Google支付实现)
 */
public class GooglePayEntity implements BasePayEntity
{
    // Logcat tag
    // 调试 TAG
    private static final String TAG = "GooglePay";

    // The helper object
    private IabHelper mHelper;


    // 三方统计事件报告
    private StatisticalHelper mStatisticalHelper;

        // 该程序的公钥
    private String base64EncodedPublicKey = GoogleGoodsConstant.getGoogleAppId();
    //拓展参数
    private String payload = User.getInstance(UltraspeedApplication.appInstance).getUdid();

    /**
     * Used for the helper, toasts and strings, and cast to StoreActivity in pay, so it must be
     * that activity.
     */
    private Context mContext;
    /**
     * Set only in init; receives inventory results and the purchase success message, so init must
     * run before any purchase completes.
     */
    private Handler mHandler;
    
    //该字段用来记录google play是否可用
    public boolean canUserGooglePlay = false;
    
    /**
     * The helper is not created here; until init's setup succeeds canUserGooglePlay stays false,
     * so pay only toasts and the queries report errors.
     */
    public GooglePayEntity(Context context){
    	this.mContext = context;
    	
    	// Used after a verified purchase to report the bought sku.
    	mStatisticalHelper = new StatisticalHelper(mContext);
    }
    
    /* 初始化支付环境*/
    public void init(Handler handler)
    {
    	// pay
        mHandler = handler;
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // 支付调试模式
        mHelper.enableDebugLogging(BuildScript.OpenGooglePayDebugMode);
        
        Log.d(TAG, "开始初始化google支付");
     // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        try{// 初始化
        	// Setup is asynchronous, so canUserGooglePlay changes only when this listener runs,
        	// not when init returns.
        	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        		public void onIabSetupFinished(IabResult result) {
        			Log.d(TAG, "初始化google完成，等待初始化结果");
        			if (!result.isSuccess()) {
        				// Oh noes, there was a problem.
        				Log.d(TAG, "初始化google支付失败: " + result);
        				// A failed setup leaves billing unusable for pay and every query.
        				canUserGooglePlay = false;
        			}
        			else{
        				Log.d(TAG, "初始化googloe支付成功");
        				// The flag is set before the inventory query because that method checks it
        				// and would otherwise send 320 at once.
        				canUserGooglePlay = true;
        				
        				// Hooray, IAB is fully set up. Now, let's get an inventory of stuff we
        				// own.
        				if(BuildScript.versionType.equals(BuildScript.VersionType.OnlyGoogle))
        					quaryGoogleGoodsInventoryAnsy(mHandler);
        					
        			}
        			
        		}
        	});
        }catch(Exception e){
        	// Any exception while starting setup also leaves the flag false.
        	Log.d(TAG, "初始化googleplay失败，没有谷歌市场。");
        	
        	//初始化失败，不能使用Google play
        	canUserGooglePlay = false;
        }
    }
    
    public void getOrder(Handler handler, GoodsEntity goodsEntity)
    {
    	// The goods id is sent with the fixed type argument "2", and the reply goes to the handler
    	// passed in, not to mHandler.
    	ConnectUtil.getOrder(mContext, handler, "2", goodsEntity.getGoodsId());
    }
    
    public void pay(BasePayOrderEntity orderEntity, Handler handler)
    {
    	// The cast sits outside the try, so passing another order subclass throws.
    	final GooglePayOrderEntity gp = (GooglePayOrderEntity)orderEntity;
    	if(canUserGooglePlay){
    		// IabHelper matches the result by request code 1986 through onActivityResult, and
    		// compares nothing itself; the payload it stores is checked later in
    		// verifyDeveloperPayloadaAnsy.
    		try{
            // 购买
	            mHelper.launchSubscriptionPurchaseFlow(
	            		(StoreActivity)mContext, 
	            		gp.getProduct(), 
	            		1986, 
	            		new IabHelper.OnIabPurchaseFinishedListener(){
	            			@Override
	            			public void onIabPurchaseFinished(IabResult result,
	            					Purchase info){
	            				// Failures, user cancellation included, only show the pay_err
	            				// toast; no handler message is sent.
	            				if (result.isFailure()) {
	            					Toast.makeText(mContext, mContext.getString(R.string.pay_err), Toast.LENGTH_SHORT).show();
	            					Log.d(TAG, "goole支付失败 ："+result);
	            					return;
	            				}
	            				else
	            					verifyDeveloperPayloadaAnsy(info); // payload验证

	            			}
	            		},
	            		payload);

	        }catch(Exception e){
	        	// Launch errors are only printed, so the caller gets neither a toast nor a
	        	// message.
	        	e.printStackTrace();
	        }
    	}
    	else
    		// 没有获取到google play
    		Toast.makeText(mContext, mContext.getString(R.string.pay_noGoogle), Toast.LENGTH_SHORT).show();
    	

    }
    
    /**
     * Always null; purchase results arrive as handler messages instead.
     */
    public String checkPayResult(Message msg)
    {
    	return null;
    }
    
    /**  
     * @Description: TODO(更新支付结果)
     * @param:        
     * @return void      
     */
    public void update(Handler handler)
    {

    	
    }
    
    /** Called when the appliction is to destroy */
    public void destroy()
    {
    	//退出支付
    	Log.d(TAG, "移除google支付.");
    	try{
	        // The null check makes repeated calls harmless, and clearing the field makes pending
	        // query listeners return without sending anything.
	        if (mHelper != null) {
	            mHelper.dispose();
	            mHelper = null;
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * @Description: TODO(异步查询已经订阅的商品信息)
     * @Content: TODO(向handler发送查询结果消息：成功时带有商品SKU ID和token的bundle对象，或出错、没有订阅商品的消息)
     * 
     * @param:        handler 接收这次查询结果的handler
     * @param:        typeQuery 决定使用哪一组消息码
     * @return void      
     */
    public void quaryGoogleOwnedSubGoodsAnsy(final Handler handler, boolean typeQuery){
    	// typeQuery picks one of two code sets, true giving 339/340/341 and false 342/343/344, so
    	// two callers sharing a handler can tell their replies apart.
    	int quaryErrorMessageCode; // 查询发送出错信息 
   	 	int quarySuccessMessageCode; // 发送成功信息 
   	 	int quaryNoneMessageCode;    // 发送没有订阅商品信息
   	 	if(typeQuery){
   	 		quaryErrorMessageCode = 339; // 查询发送出错信息 
   	 		quarySuccessMessageCode =340; // 发送成功信息 
   	 		quaryNoneMessageCode =341;    // 发送没有订阅商品信息
   	 	}else{
   	 		quaryErrorMessageCode = 342; // 查询发送出错信息 
 	 		quarySuccessMessageCode =343; // 发送成功信息 
 	 		quaryNoneMessageCode =344;    // 发送没有订阅商品信息
   	 	}
   	 	
    	// When billing is unavailable only the error code is sent.
    	if(canUserGooglePlay){
        	IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener()
        	{
        		public void onQueryInventoryFinished(IabResult result,
        				Inventory inventory) {
        			// Have we been disposed of in the meantime? If so, quit.
        			Log.d(TAG, "查询已订阅的商品完毕");
        			// After destroy, the listener returns and the handler gets no message.
        			if (mHelper == null)
        				return;

        			if (result.isFailure()) {
        				Log.d(TAG, "查询已订阅失败");
        				handler.sendEmptyMessage(quaryErrorMessageCode);
        				return;
        			}

        			Log.d(TAG, "查询已订阅成功！");

        			Purchase subscriptionInfo = null;
        			
        			// The loop keeps the last owned id in list order; with ids [A, B] and both
        			// owned, B is reported.
        			for(String sku : GoogleGoodsConstant.getGoogleProductId()){
    		        	if(inventory.hasPurchase(sku)){
    		        		subscriptionInfo = inventory
        						.getPurchase(sku);
    		        		
    		        	}

    		        }

        			
        			// USER订阅了商品

        				Bundle bundle = null ;// 用来存放查询结果
        				Message msg = null ;// 用来发送查询结果 

        				if(subscriptionInfo!=null){
        					Log.d(TAG, "有订阅商品！");
        					// 用来存放查询结果
        					bundle = new Bundle();
        					bundle.putString("sku_id",
        							subscriptionInfo.getSku());
        					bundle.putString("token",
        							subscriptionInfo.getToken());
        					
        					// 用来发送查询结果
        					msg = mHandler.obtainMessage(quarySuccessMessageCode, bundle);
        					
        					 // sendMessage retargets the message, so it reaches handler even
        					 // though it was obtained from mHandler, which must therefore be set
        					 // by init.
        					 handler.sendMessage(msg);
        					
        				}else{
        					Log.d(TAG, "没有订阅商品！");
        					// No owned subscription among the product ids gives the "none" code
        					// without a bundle.
        					msg =handler.obtainMessage(quaryNoneMessageCode);
        					
        					handler.sendMessage(msg);
        				}
        			
        			


        		}
        	};
        	
        	try{
        	// false asks only for owned purchases, which is all this method reads; a thrown
        	// exception is reported with the error code.
        	mHelper.queryInventoryAsync(false, null, queryListener);
        	}catch(Exception e){
        		e.printStackTrace();
        		handler.sendEmptyMessage(quaryErrorMessageCode);
        	}
    	}else{
    		handler.sendEmptyMessage(quaryErrorMessageCode);
    	}
    }
    
    /**
     * 异步查询商品信息
     * @param handleQueryFinished-查询完商品信息后需要将消息发送的界面
     */
    private void quaryGoogleGoodsInventoryAnsy(final Handler handleQueryFinished) {
    	if(canUserGooglePlay){
    		// Callback for when wea finished querying the inventory
    		IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener(){
    			// Failure sends 320 with a null obj; success sends 336 with the whole Inventory as
    			// obj.
    			public void onQueryInventoryFinished(IabResult result,
    					Inventory inventory) {
    				Log.d(TAG, "查询google商品完毕");
    				// Have we been disposed of in the meantime? If so, quit.
    				if (mHelper == null)
    					return;

    				if (result.isFailure()) {
    					Message msg =new Message();
    					Log.d(TAG, "查询失败");
    					msg.what =320;
    					msg.obj=null;
    					handleQueryFinished.sendMessage(msg);
    					return;
    				}

    				Log.d(TAG, "查询成功！");

    				Message msg =new Message();
    				msg.obj =inventory;
    				msg.what =336;
    				handleQueryFinished.sendMessage(msg);



    			}
    		};

    		// true also fetches product details for the listed ids, which the 336 receiver can
    		// read from the Inventory.
    		mHelper.queryInventoryAsync(true , Arrays.asList(GoogleGoodsConstant.getGoogleProductId()), queryListener);
    	}else{
    		//不能使用google play
    		Message msg =new Message();
			// The same 320 as a failed query, so the receiver cannot tell "unavailable" from
			// "query failed".
			msg.obj =null;
			msg.what =320;
			handleQueryFinished.sendMessage(msg);
    	}
    }

    /**
     * 购买成功后进行本地payload验证、发送购买成功的信息
     * @param purchase
     */
    private void verifyDeveloperPayloadaAnsy(Purchase purchase) {
    	// A purchase without a payload gives null here, and the equals call below then throws.
    	String payLoad = purchase.getDeveloperPayload();
    	String skuId = purchase.getSku();
    	String token = purchase.getToken();
    	
    	Log.d(TAG, "开始本地验证购买结果：\n"+"payLoad - "+payLoad+"\nskuId - "+skuId
    			+"\npurchaseToken - "+token);
    	

    	// Compares against the udid sent as payload in pay; a mismatch only toasts and sends no
    	// message.
    	if (payLoad.equals(User.getInstance(UltraspeedApplication.appInstance).getUdid())) {
    		Log.d(TAG, "payload验证成功");
    		//扣费成功
    		Bundle bundle = new Bundle();
    		bundle.putString("sku_id", skuId);
    		bundle.putString("token", token);
    		
            // 313 carries the same "sku_id" and "token" keys as the owned-subscription query's
            // bundle.
            Message msg = mHandler.obtainMessage(313, bundle);
            
            mHandler.sendMessage(msg);
            
            //发送三方支付结果
           	mStatisticalHelper.purchaseEventReport(mHelper, skuId);
           	Log.d(TAG, "goole支付验证成功");
    	}
    	else{
    		Log.d(TAG, "payload验证失败");
    		Toast.makeText(mContext, mContext.getString(R.string.pay_err), Toast.LENGTH_SHORT).show();
    	}
    	
    }
    

    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
    	if (mHelper == null) return;
    	
        // Returns false when no purchase flow is waiting or the request code is not 1986; either
        // way the result is only logged.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult is not handled by IABUtil.");
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

}
