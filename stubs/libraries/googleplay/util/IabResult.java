/*
 * Stand-in for the Google Play in-app billing helper (googleplay.util), which needs the Play
 * store on a device. Setup succeeds; the inventory holds what a test registered and nothing else;
 * a purchase answers unpaid unless a test's own call set it to pay. See IabHelper.
 */
package googleplay.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The helper's message adds the response's description, not the code.
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
