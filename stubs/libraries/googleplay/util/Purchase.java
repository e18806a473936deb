/*
 * Stand-in for the Google Play in-app billing helper (googleplay.util), which needs the Play
 * store on a device. Setup succeeds; the inventory holds what a test registered and nothing else;
 * a purchase answers unpaid unless a test's own call set it to pay. See IabHelper.
 */
package googleplay.util;

public class Purchase {

    private final String mSku;
    private final String mToken;
    private final String mDeveloperPayload;

    /**
     * Built from fields here; the helper's Purchase parses the store's JSON.
     */
    public Purchase(String sku, String token, String developerPayload) {
        mSku = sku;
        mToken = token;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
