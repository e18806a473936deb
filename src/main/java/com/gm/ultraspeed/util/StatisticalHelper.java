/*
 * Looks up store details of one purchased product for reporting. purchaseEventReport keeps the
 * product id in a field and starts an asynchronous inventory query that includes product details.
 * When the query finishes, the listener scans the returned details for that id, logs the match and
 * parses its JSON for price in micros and currency code. mCurSkuId is read when the callback runs,
 * not when the query is started. The Firebase Analytics instance is set up in the constructor.
 */
package com.gm.ultraspeed.util;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import googleplay.util.IabHelper;
import googleplay.util.IabResult;
import googleplay.util.Inventory;
import googleplay.util.SkuDetails;

import java.util.Iterator;

import org.json.JSONObject;

public class StatisticalHelper {
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mCurSkuId;
    public static final String TAG = "StatisticalHelper";

    public StatisticalHelper(Context context) {
        mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public void purchaseEventReport(IabHelper helper, String skuId) {
        mCurSkuId = skuId;
        Log.d(TAG, "开始查询商品信息...");
        // true requests product details; null passes no extra product ids.
        helper.queryInventoryAsync(true, null, queryInventoryFinishedListener);
    }

    private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isSuccess()) {
                Log.d(TAG, "查询成功");
                if (inv == null) {
                    Log.d(TAG, "仓库为空");
                    return;
                }

                if (inv.mSkuMap.size() == 0) {
                    Log.d(TAG, "没有查询到指定商品");
                    return;
                }

                SkuDetails skuDetails = null;
                // The map is non-empty here, so skuDetails ends non-null: it is the matching
                // entry, or the last one visited when none matches.
                for (Iterator<SkuDetails> iter = inv.mSkuMap.values().iterator(); iter.hasNext(); ) {
                    skuDetails = iter.next();
                    if (skuDetails.getSku().equals(mCurSkuId)) {
                        break;
                    }
                }

                Log.d(TAG, "查询到指定商品，商品信息如下:" + skuDetails);
                try {
                    // optString gives "" for a missing key instead of throwing; the catch covers
                    // unparsable JSON.
                    JSONObject jsonObject = new JSONObject(skuDetails.getJson());

                    String priceMicros = jsonObject.optString("price_amount_micros");
                    String currencyCode = jsonObject.optString("price_currency_code");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else  {
                Log.d(TAG, "查询失败");
            }
        }
    };
}
