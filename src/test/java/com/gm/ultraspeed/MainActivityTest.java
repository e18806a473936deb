/*
 * Exercises the main screen against the backend inherited from AppTestBase. It covers device
 * registration at launch, the user refresh on resume, the unknown-device path, copying the user
 * id, the network line's response to connectivity broadcasts, and the drawer's menu actions. Each
 * test starts from openMain and reads results back through the shared backend's request log and
 * device records, saved preferences, toasts and started intents. Results that arrive later are
 * polled with waitFor, while main-looper work is flushed with idle.
 */
package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gm.ultraspeed.activity.AboutUsActivity;
import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.activity.QAMainActivity;
import com.gm.ultraspeed.customConponent.adapter.SideItemAdapter;
import com.gm.ultraspeed.util.PreferenceUtils;
import com.google.android.gms.appinvite.AppInviteInvitation;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchRegistersTheDeviceAndShowsIt() {
        MainActivity activity = openMain().get();
        // The backend logs each request as method, resource and status, so this entry shows the
        // device lookup answered 200.
        assertTrue(backend.requests.contains("GET device 200"));
        String deviceId = PreferenceUtils.readPreference(activity, "device_id");
        // The name shown must be the one the backend stores for the device id the app saved in
        // preferences.
        assertEquals(backend.device(deviceId).get("device_name"), text(activity, R.id.userId_TV));
        assertEquals(activity.getString(R.string.hint_clickToConnect), text(activity, R.id.connect_hint_btn));
        // Before any connectivity change the network line reads the 2G label, and the remaining
        // time reads zero.
        assertEquals(activity.getString(R.string.main_NETWORN_2G), text(activity, R.id.netWorkTypeTextView));
        assertEquals("00:00:00", text(activity, R.id.remainTime));
        // not bought: the add-time button and the banner show
        assertEquals(View.VISIBLE, activity.findViewById(R.id.addTime).getVisibility());
        // The bottom bar's first child is checked by position rather than by id.
        assertEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.ll_bottom)).getChildAt(0).getVisibility());
    }

    @Test
    public void loggedInUserIsRefreshedOnResume() {
        ActivityController<MainActivity> controller = openMain();
        MainActivity activity = controller.get();
        // The remaining-time check further down expects 29 or 30 minutes after this call.
        earnTime(activity);
        // A saved access token makes the resume path fetch the user from the backend.
        PreferenceUtils.savePreference(activity, "access_token", "token-1");
        // a name in several-byte characters, which the gzipped answer's reads split
        backend.rename(PreferenceUtils.readPreference(activity, "device_id"), "极速用户".repeat(30));
        controller.pause().resume();
        // Waits until the shown name no longer starts with USER, the prefix it carries until the
        // refreshed name lands.
        waitFor("user refresh", () -> !text(activity, R.id.userId_TV).startsWith("USER"));
        // The pattern accepts 29 or 30 minutes, so a clock tick between earning and reading does
        // not fail the test.
        waitFor("remaining time", () -> text(activity, R.id.remainTime).matches("00:(29|30):\\d\\d"));
        assertEquals(backend.device(PreferenceUtils.readPreference(activity, "device_id")).get("device_name"), text(activity, R.id.userId_TV));
    }

    @Test
    public void unknownDeviceLeavesTheAppWithoutUser() {
        MainActivity activity = openMain().get();
        PreferenceUtils.savePreference(activity, "access_token", "token-1");
        // Device id 999 is not on the backend, so the next activity's user lookup is answered with
        // 404.
        PreferenceUtils.savePreference(activity, "device_id", "999");
        // A second activity is built so that the changed preferences are read during a new
        // startup.
        MainActivity second = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("refusal", () -> backend.requests.contains("GET user 404"));
        idle();
        // With no user loaded, the connect button shows the get-user-info toast.
        second.findViewById(R.id.connect_button).performClick();
        idle();
        assertEquals(activity.getString(R.string.mian_toastGetUserinfo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheUserIdCopiesIt() {
        MainActivity activity = openMain().get();
        activity.findViewById(R.id.userId_TV).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must equal the shown id exactly.
        assertEquals(text(activity, R.id.userId_TV), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.mian_toastCopyed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkChangesUpdateTheNetworkLineAndHint() {
        MainActivity activity = openMain().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Button hint = activity.findViewById(R.id.connect_hint_btn);
        Button logo = activity.findViewById(R.id.newtWork_logo);

        // A null active network stands for no connection; the broadcast makes the activity's
        // receiver read it again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(activity.getString(R.string.hint_noNetWork), hint.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.main_red), hint.getCurrentTextColor());
        // getCreatedFromResId tells which drawable the logo background was built from.
        assertEquals(R.drawable.bg_wuwangluo, shadowOf(logo.getBackground()).getCreatedFromResId());

        // An LTE mobile connection must map to the 4G label on the logo button and restore the
        // default hint.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(activity.getString(R.string.hint_clickToConnect), hint.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.main_connectTimeDefault), hint.getCurrentTextColor());
        assertEquals(activity.getString(R.string.main_NETWORN_4G), logo.getText().toString());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndIntents() {
        MainActivity activity = openMain().get();
        NavigationView nav = activity.findViewById(R.id.drawer_nv);

        // performIdentifierAction runs the same handler as tapping the drawer item; each started
        // intent is then taken in turn with getNextStartedActivity.
        nav.getMenu().performIdentifierAction(R.id.side_items_help, 0);
        assertEquals(QAMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.side_items_about, 0);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.side_items_likeUs, 0);
        Intent like = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // The like-us link is checked only by a substring of its data.
        assertTrue(like.getDataString().contains("facebook"));
        nav.getMenu().performIdentifierAction(R.id.side_items_contactUs, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());

        nav.getMenu().performIdentifierAction(R.id.side_items_invite_friends, 0);
        // The invite is started for a result, so it is read from the for-result queue and later
        // answered with receiveResult.
        Intent invite = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.getAction());
        // A result without invitation ids must show no toast, while one with ids shows the thanks.
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK, new Intent());
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(invite, Activity.RESULT_OK,
                new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[]{"invitation-1"}));
        idle();
        assertEquals("Thank You!", ShadowToast.getTextOfLatestToast());

        // the drawer's list adapter: logged-out users see the first four items
        SideItemAdapter items = new SideItemAdapter(activity);
        // A fresh adapter built from the activity holds four items, and index 3, the last of them,
        // is the contact row.
        assertEquals(4, items.getCount());
        assertEquals("Contact us", ((TextView) items.getView(3, null, nav).findViewById(R.id.drawer_list_item_text)).getText().toString());
    }
}
