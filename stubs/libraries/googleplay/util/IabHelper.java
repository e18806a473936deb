/*
 * Stand-in for the Google Play in-app billing helper (googleplay.util), which needs the Play
 * store on a device. Setup succeeds; the inventory holds what a test registered and nothing else;
 * a purchase answers unpaid unless a test's own call set it to pay. See IabHelper.
 */
package googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every answer arrives on the main thread, as the Play store's would, and none after dispose().
 * The store's state is kept for the whole run; only tests change it, through the static calls.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final String TAG = "IabHelper";

    private static final Map<String, SkuDetails> sProducts = new LinkedHashMap<>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static boolean sAvailable = true;
    private static boolean sQueriesWork = true;
    private static boolean sPays = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mDisposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test call: the store forgets its products and purchases and answers as by default. */
    public static synchronized void reset() {
        sProducts.clear();
        sOwned.clear();
        sAvailable = true;
        sQueriesWork = true;
        sPays = false;
    }

    /** Test call: the store sells this product. */
    public static synchronized void addProduct(SkuDetails details) {
        sProducts.put(details.getSku(), details);
    }

    /** Test call: the user already owns this purchase. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        sOwned.put(purchase.getSku(), purchase);
    }

    /** Test call: false makes setup fail as on a device without the Play store. */
    public static synchronized void setAvailable(boolean available) {
        sAvailable = available;
    }

    /** Test call: false makes inventory queries fail. */
    public static synchronized void setQueriesWork(boolean work) {
        sQueriesWork = work;
    }

    /** Test call: true makes purchases get paid. */
    public static synchronized void setPays(boolean pays) {
        sPays = pays;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Unlike the helper, nothing here throws IllegalStateException after dispose() or while
     * another async call runs.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        final boolean available;
        synchronized (IabHelper.class) {
            available = sAvailable;
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(available
                        ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                        : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void launchSubscriptionPurchaseFlow(Activity act, final String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase;
        synchronized (IabHelper.class) {
            if (sPays) {
                purchase = new Purchase(sku, "token-" + UUID.randomUUID(), extraData);
                sOwned.put(sku, purchase);
            } else {
                purchase = null;
            }
        }
        logDebug("purchase of " + sku + (purchase == null ? ": unpaid" : ": paid"));
        deliver(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    // An unpaid purchase answers 1 here; the helper reports a user cancel as
                    // -1005.
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
                }
            }
        });
    }

    /** Purchases are answered directly here, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Owned purchases always; with querySkuDetails, the details of moreSkus (all products if null). */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        final boolean works;
        synchronized (IabHelper.class) {
            works = sQueriesWork;
            inventory.mPurchaseMap.putAll(sOwned);
            if (querySkuDetails) {
                for (SkuDetails details : sProducts.values()) {
                    // A null moreSkus gives every product here; the helper then gives details only
                    // for owned SKUs.
                    if (moreSkus == null || moreSkus.contains(details.getSku())) {
                        inventory.mSkuMap.put(details.getSku(), details);
                    }
                }
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (works) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
                } else {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory."), null);
                }
            }
        });
    }

    public void dispose() {
        mDisposed = true;
    }

    private void deliver(final Runnable answer) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDisposed) {
                    answer.run();
                }
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
