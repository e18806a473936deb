/*
 * Stand-in for the Google Play in-app billing helper (googleplay.util), which needs the Play
 * store on a device. Setup succeeds; the inventory holds what a test registered and nothing else;
 * a purchase answers unpaid unless a test's own call set it to pay. See IabHelper.
 */
package googleplay.util;

import java.util.HashMap;
import java.util.Map;

/** The product details and owned purchases one query found. */
public class Inventory {

    public Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
