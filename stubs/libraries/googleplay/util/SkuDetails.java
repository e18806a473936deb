/*
 * Stand-in for the Google Play in-app billing helper (googleplay.util), which needs the Play
 * store on a device. Setup succeeds; the inventory holds what a test registered and nothing else;
 * a purchase answers unpaid unless a test's own call set it to pay. See IabHelper.
 */
package googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store describes it, read from the store's JSON. */
public class SkuDetails {

    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final String mDescription;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mJson = json;
        // A missing productId throws here; the helper's class uses optString.
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
