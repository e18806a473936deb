/*
 * Tests the store screen's purchase, restore and reward paths against the backend inherited from
 * AppTestBase. Billing behaviour is set before or during each test through static IabHelper calls:
 * setPays, setAvailable, setQueriesWork, addProduct and addOwnedPurchase. openStore launches the
 * main screen, keeps it and its saved device id, then builds StoreActivity and idles it. tap and
 * restore drive the store, and the backend's request log and device record, read through expireIn
 * and the "buyed" flag, together with the toasts, show the outcome.
 */
package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.activity.StoreActivity;
import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import googleplay.util.IabHelper;
import googleplay.util.Purchase;
import googleplay.util.SkuDetails;
import speedservice.Backend;

public class StoreTest extends AppTestBase {

    /**
     * Set by openStore; the rewarded-video test calls onRewarded on this same main screen.
     */
    private MainActivity main;
    /**
     * The device id saved by the main screen, used to read that device's backend record.
     */
    private String deviceId;

    /**
     * Opens the main screen first so its device id is saved before the store starts; the idle lets
     * posted startup work run.
     */
    private StoreActivity openStore() {
        main = openMain().get();
        deviceId = PreferenceUtils.readPreference(main, "device_id");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        return store;
    }

    /**
     * Builds a fresh tile from the adapter rather than a laid-out child, which is enough for
     * reading its content and for passing to performItemClick.
     */
    private static View tile(StoreActivity store, int position) {
        GridView grid = store.findViewById(R.id.grd_shop);
        return grid.getAdapter().getView(position, null, grid);
    }

    private static void tap(StoreActivity store, int position) {
        GridView grid = store.findViewById(R.id.grd_shop);
        // The position also serves as the row id.
        grid.performItemClick(tile(store, position), position, position);
    }

    private static void restore(StoreActivity store) {
        Toolbar toolbar = store.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.store_restore, 0);
    }

    /**
     * expire_in is compared below against System.currentTimeMillis() / 1000, so it is read as
     * seconds.
     */
    private long expireIn() {
        return Long.parseLong(backend.device(deviceId).get("expire_in"));
    }

    @Test
    public void storeOpensFromTheMainScreenWithItsGoodsAndPrices() throws Exception {
        // Only the year product has details, so tile 0 shows a real price while tile 3 keeps its
        // default price view.
        IabHelper.addProduct(new SkuDetails("{\"productId\":\"ultraspeed_year\",\"price\":\"$29.99\",\"description\":\"365 days\"}"));
        main = openMain().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.main_store, 0);
        assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.addTime).performClick();
        assertEquals(StoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        idle();
        GridView grid = store.findViewById(R.id.grd_shop);
        // Four tiles, each expected to carry its own plane image in this order.
        assertEquals(4, grid.getAdapter().getCount());
        int[] planes = {R.drawable.hangtian, R.drawable.feiji, R.drawable.zhisheng, R.drawable.feitin};
        for (int i = 0; i < 4; i++) {
            ImageView plane = tile(store, i).findViewById(R.id.img_item_shop);
            assertEquals(planes[i], shadowOf(plane.getBackground()).getCreatedFromResId());
        }
        View year = tile(store, 0);
        assertEquals("$29.99", ((TextView) year.findViewById(R.id.tv_money_item_shop)).getText().toString());
        assertEquals("365 days", ((TextView) year.findViewById(R.id.tv_days_item_shop)).getText().toString());
        // defalutPrice is hidden once real product details fill the tile.
        assertEquals(View.INVISIBLE, year.findViewById(R.id.defalutPrice).getVisibility());
        assertEquals(View.VISIBLE, tile(store, 3).findViewById(R.id.defalutPrice).getVisibility());
    }

    @Test
    public void unpaidPurchaseGivesNoTime() {
        StoreActivity store = openStore();
        long before = expireIn();
        tap(store, 0);
        // Without setPays the billing answer is unpaid, so a preorder is made but no order follows
        // and the expiry stays the same.
        waitFor("the pay error", () -> ShadowToast.showedToast(store.getString(R.string.pay_err)));
        assertTrue(backend.requests.contains("POST preorder 200"));
        assertFalse(backend.requests.stream().anyMatch(r -> r.startsWith("POST order")));
        assertEquals(before, expireIn());
    }

    @Test
    public void paidPurchaseAddsTheProductsTimeAndHidesTheAddTimeButton() {
        StoreActivity store = openStore();
        IabHelper.setPays(true);
        // Taken in seconds before the tap, so the new expiry must be at least this plus the
        // product's seconds.
        long before = System.currentTimeMillis() / 1000;
        tap(store, 0);
        waitFor("the order confirmed", () -> ShadowToast.showedToast(store.getString(R.string.shop_paySendOrderSuccessSuccess)));
        assertTrue(ShadowToast.showedToast(store.getString(R.string.pay_success)));
        assertTrue(expireIn() >= before + Backend.PRODUCT_SECONDS.get("ultraspeed_year"));
        // buyed becomes 1, and a new main screen hides addTime and the bottom banner.
        assertEquals("1", backend.device(deviceId).get("buyed"));

        MainActivity again = openMain().get();
        waitFor("the bought state", () -> again.findViewById(R.id.addTime).getVisibility() == View.INVISIBLE);
        assertEquals(View.GONE, ((android.view.ViewGroup) again.findViewById(R.id.ll_bottom)).getChildAt(0).getVisibility());
    }

    @Test
    public void purchaseUnderAnotherPayloadOrAFailedOrderAnswerGivesNoTime() throws Exception {
        StoreActivity store = openStore();
        IabHelper.setPays(true);
        long before = expireIn();
        // User.udid is a static field reached by reflection; setting it to another device makes
        // the purchase payload differ from this device's, and the store refuses it.
        java.lang.reflect.Field udid = User.class.getDeclaredField("udid");
        udid.setAccessible(true);
        String own = (String) udid.get(null);
        udid.set(null, "another-device");
        tap(store, 1);
        waitFor("the refusal", () -> ShadowToast.showedToast(store.getString(R.string.pay_err)));
        assertFalse(backend.requests.stream().anyMatch(r -> r.startsWith("POST order")));
        // The device's own udid is restored before the second tap.
        udid.set(null, own);

        tap(store, 1);
        // the main looper stays still until the backend is gone, so the order can't reach it
        for (int i = 0; i < 500 && backend.requests.stream().filter("POST preorder 200"::equals).count() < 2; i++) {
            Thread.sleep(20);
        }
        backend.close();
        waitFor("the failed order", () -> ShadowToast.showedToast(store.getString(R.string.shop_paySendOrderSuccessError)));
        assertEquals(before, expireIn());
    }

    @Test
    public void restoreFindsNothingThenAnOwnedPurchase() {
        StoreActivity store = openStore();
        restore(store);
        // Restore shows a progress dialog, which must be dismissed once the query ends.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor("nothing to restore", () -> ShadowToast.showedToast(store.getString(R.string.shop_noPurchaseCanResume)));
        assertFalse(progress.isShowing());

        IabHelper.setPays(true);
        // Buying tile 3 leaves an owned purchase, so the next restore finds it and posts its
        // receipt.
        tap(store, 3);
        waitFor("the purchase", () -> ShadowToast.showedToast(store.getString(R.string.shop_paySendOrderSuccessSuccess)));
        restore(store);
        waitFor("restored", () -> ShadowToast.showedToast(store.getString(R.string.shop_restore_purchase_success)));
        assertTrue(backend.requests.contains("POST android_receipt 200"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restoreOfAReceiptTheBackendDoesNotKnowFails() {
        StoreActivity store = openStore();
        // An owned purchase whose token the backend never issued is answered with 400 and leaves
        // buyed at 0.
        IabHelper.addOwnedPurchase(new Purchase("ultraspeed_month", "token-unknown", User.getInstance(store).getUdid()));
        restore(store);
        waitFor("the failure", () -> ShadowToast.showedToast(store.getString(R.string.shop_restore_purchase_failed)));
        assertTrue(backend.requests.contains("POST android_receipt 400"));
        assertEquals("0", backend.device(deviceId).get("buyed"));
    }

    @Test
    public void withoutGooglePlayNothingCanBeBoughtOrRestored() {
        // With billing unavailable, restore shows no dialog and a tap shows the pay_noGoogle
        // toast.
        IabHelper.setAvailable(false);
        StoreActivity store = openStore();
        restore(store);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        tap(store, 0);
        waitFor("no Google Play", () -> ShadowToast.showedToast(store.getString(R.string.pay_noGoogle)));
    }

    @Test
    public void failedInventoryQueryLeavesPricesLoadingAndRestoreFails() throws Exception {
        IabHelper.addProduct(new SkuDetails("{\"productId\":\"ultraspeed_year\",\"price\":\"$29.99\",\"description\":\"365 days\"}"));
        // Queries fail, so even the year product, which has details, keeps its default price view.
        IabHelper.setQueriesWork(false);
        StoreActivity store = openStore();
        assertEquals(View.VISIBLE, tile(store, 0).findViewById(R.id.defalutPrice).getVisibility());
        restore(store);
        waitFor("the failure", () -> ShadowToast.showedToast(store.getString(R.string.shop_restore_purchase_failed)));
    }

    @Test
    public void rewardedVideoAddsFreeTime() {
        StoreActivity store = openStore();
        long before = expireIn();
        store.findViewById(R.id.freeTime).performClick();
        // onRewarded is called directly with null, skipping the video; the backend then adds 1800
        // seconds.
        store.onRewarded(null);
        waitFor("the store's thanks", () -> ShadowToast.showedToast("Success! Thank You."));
        // Expiry grows from the later of the old expiry and now, within 2 seconds; an expired
        // account read at now 1000 would end at 2800.
        assertEquals(Math.max(before, System.currentTimeMillis() / 1000) + 1800, expireIn(), 2);

        // The main screen's reward adds another 30 minutes on top of the store's, so the pattern
        // accepts 59 or 60 minutes, or exactly one hour.
        main.onRewarded(null);
        waitFor("the main screen's thanks", () -> ShadowToast.showedToast("Success! Thank you."));
        waitFor("the refreshed time", () -> text(main, R.id.remainTime).matches("00:(59|60):\\d\\d|01:00:00"));

        // With the backend closed, the reward request fails and the error toast shows.
        backend.close();
        main.onRewarded(null);
        waitFor("the error", () -> ShadowToast.showedToast("Network Error. Please contact us to add your time. Sorry."));
    }
}
