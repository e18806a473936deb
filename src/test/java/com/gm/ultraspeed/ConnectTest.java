/*
 * Drives the connect button end to end against the backend that AppTestBase starts: open
 * MainActivity, earn time, tap connect, grant VPN consent and start LocalVpnService by hand, then
 * check the screen, stored preferences, the backend's request log and device records, toasts and
 * the interrupt notification. Cases are a normal connect, a user disconnect, a dropped session,
 * refusals, a refused or unreadable connected report, and the back key.
 */
package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;
import com.gm.ultraspeed.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConnectTest extends AppTestBase {

    private MainActivity activity;

    /**
     * performClick runs the listener at once on the test thread; its network answers still need
     * waitFor or idle.
     */
    private void tapConnect() {
        activity.findViewById(R.id.connect_button).performClick();
    }

    /** Does the user's and the system's part: allows the VPN, then starts the service asked for. */
    private void allowAndStartVpn() {
        // The consent request comes only after the asynchronous server fetch, so it is polled for.
        waitFor("the VPN consent screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Taking the request off the queue lets the same peek find the next connect's request
        // later.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answering RESULT_OK is the user's allow; the test then expects the activity to have
        // asked for the service.
        shadowOf(activity).receiveResult(consent, android.app.Activity.RESULT_OK, null);
        Intent intent = shadowOf(activity).getNextStartedService();
        assertNotNull("the app asked for the VPN service", intent);
        // Robolectric does not start services itself, so the service is built from the captured
        // intent; startCommand starts its thread, which opens the TCP session to the backend.
        Robolectric.buildService(LocalVpnService.class, intent).create().startCommand(0, 1);
    }

    private void connect() {
        activity = openMain().get();
        // Time is earned first; without it the tap shows a dialog and starts no service, as
        // refusalsGiveTheirMessages checks.
        earnTime(activity);
        tapConnect();
        allowAndStartVpn();
        // The hint_connecting text together with a re-enabled button is the state the tests take
        // as connected.
        waitFor("connected", () -> text(activity, R.id.connect_hint_btn).equals(activity.getString(R.string.hint_connecting))
                && activity.findViewById(R.id.connect_button).isEnabled());
    }

    private Notification interruptNotification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests read the interrupt warning as the notification with id 513; null means none is
        // showing.
        return shadowOf(nm).getNotification(513);
    }

    @Test
    public void connectStartsTheVpnOnTheGivenProxyAndReportsIt() throws Exception {
        connect();
        assertTrue(LocalVpnService.IsRunning);
        // The proxy URL must use the ss scheme with aes-256-cfb as its method, and exactly one TCP
        // session must have reached the backend.
        assertTrue(LocalVpnService.ProxyUrl.startsWith("ss://aes-256-cfb:"));
        assertEquals(1, backend.sessionCount());
        assertTrue(backend.requests.contains("POST server 200"));
        String deviceId = PreferenceUtils.readPreference(activity, "device_id");
        assertEquals("1", backend.device(deviceId).get("connected"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rscircle).getVisibility());
        assertEquals(R.drawable.connect_green, shadowOf(activity.findViewById(R.id.logo_layer2).getBackground()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.cur_connect_last_time), text(activity, R.id.connect_last_time_hint));
        // Real time has to pass for the shown duration to leave 00:00:00; idling the looper does
        // not move the wall clock.
        Thread.sleep(1100);
        waitFor("the timer", () -> !text(activity, R.id.connect_last_time).equals("00:00:00"));
    }

    @Test
    public void secondTapDisconnectsAndSavesTheDuration() throws Exception {
        connect();
        Thread.sleep(1100);
        waitFor("the timer", () -> !text(activity, R.id.connect_last_time).equals("00:00:00"));
        tapConnect();
        // The PUT on server is the disconnect report; the wait also needs the button freed before
        // the saved state is checked.
        waitFor("disconnected", () -> backend.requests.contains("PUT server 200") && activity.findViewById(R.id.connect_button).isEnabled());
        assertFalse(LocalVpnService.IsRunning);
        assertEquals(activity.getString(R.string.hint_clickToConnect), text(activity, R.id.connect_hint_btn));
        assertEquals("0", backend.device(PreferenceUtils.readPreference(activity, "device_id")).get("connected"));
        // The duration saved in pre_connect_last_time must equal the one on screen and not be
        // zero.
        assertEquals(text(activity, R.id.connect_last_time), PreferenceUtils.readPreference(activity, "pre_connect_last_time"));
        assertNotEquals("00:00:00", PreferenceUtils.readPreference(activity, "pre_connect_last_time"));
        // A stop the user asked for leaves no interrupt warning.
        assertNull(interruptNotification());
    }

    @Test
    public void droppedSessionWarnsAndNotifiesUntilTheNextConnect() {
        connect();
        // Closing the proxy side makes the service's read return -1, so its loop ends without a
        // user stop.
        backend.dropSessions();
        Button hint = activity.findViewById(R.id.connect_hint_btn);
        waitFor("the drop", () -> activity.getString(R.string.hint_retryConnect).equals(hint.getText().toString()));
        assertTrue(backend.requests.contains("PUT server 200"));
        assertEquals(activity.getResources().getColor(R.color.main_red), hint.getCurrentTextColor());
        Notification notification = interruptNotification();
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        tapConnect();
        allowAndStartVpn();
        // A new connect must both restart the VPN and clear the warning.
        waitFor("connected again", () -> LocalVpnService.IsRunning && interruptNotification() == null);
    }

    @Test
    public void refusalsGiveTheirMessages() throws Exception {
        // With the backend closed, registration fails and the first tap gives the user-info toast.
        backend.close();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapConnect();
        idle();
        assertEquals(activity.getString(R.string.mian_toastGetUserinfo), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300); // the refused registrations' answers arrive before the backend is back
        idle();

        backend = speedservice.Backend.start();
        // The restarted backend's URL is set again, since the app reads its server from this
        // property.
        System.setProperty("ultraspeed.server", backend.url());
        tapConnect();
        // The wait ends when the id USER00001 appears after the tap.
        waitFor("registration", () -> text(activity, R.id.userId_TV).equals("USER00001"));
        // With no time yet, the tap raises a dialog; its positive button must open StoreActivity
        // and no service may start.
        tapConnect();
        idle();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.gm.ultraspeed.activity.StoreActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedService());

        earnTime(activity);
        // The backend now refuses the device though the app's stored time is still valid, which
        // must give user_expired and free the button.
        backend.expire(PreferenceUtils.readPreference(activity, "device_id"));
        tapConnect();
        waitFor("the backend's refusal", () -> activity.getString(R.string.user_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.connect_button).isEnabled());
        assertEquals(activity.getString(R.string.hint_clickToConnect), text(activity, R.id.connect_hint_btn));

        // With no active network, hasNetWork is false and the tap must stop at the check-network
        // toast.
        shadowOf((android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapConnect();
        idle();
        assertEquals(activity.getString(R.string.mian_toastCheckNetwork), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectedReportIsRetriedThenGivenUp() {
        activity = openMain().get();
        earnTime(activity);
        tapConnect();
        waitFor("server", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // another server request gives the device a new password, so the first one is refused
        com.gm.ultraspeed.httpUtil.ConnectUtil.getServerInfo(activity, new android.os.Handler());
        // Waiting for both answers makes the refusal certain before consent is given.
        waitFor("second server", () -> backend.requests.stream().filter("GET server 200"::equals).count() == 2);
        allowAndStartVpn();
        waitFor("given up", () -> activity.getString(R.string.unavail_server_pass).equals(ShadowToast.getTextOfLatestToast()));
        // The refused connected report is sent five times in all before the app gives up and stops
        // the VPN with a PUT.
        assertEquals(5, backend.requests.stream().filter("POST server 400"::equals).count());
        waitFor("stopped", () -> backend.requests.contains("PUT server 200"));
        assertFalse(LocalVpnService.IsRunning);
    }

    @Test
    public void unreadableServerAnswersFailAndFreeTheButton() {
        activity = openMain().get();
        earnTime(activity);
        // Two unreadable answers, an HTML page and JSON whose server_port is an object; each must
        // fail with the server toast and free the button.
        for (String answer : new String[]{"<html>Sign in to this network</html>", "{\"server_port\":{\"port\":443}}"}) {
            backend.replies.put("GET server", answer);
            // Resetting toasts keeps the second round's wait from passing on the first round's
            // toast.
            ShadowToast.reset();
            tapConnect();
            waitFor("the failure", () -> activity.getString(R.string.mian_toastGetServerFailed).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.findViewById(R.id.connect_button).isEnabled());
            assertEquals(activity.getString(R.string.hint_clickToConnect), text(activity, R.id.connect_hint_btn));
        }
        backend.replies.remove("GET server");
        // An HTML body with status 200 on the connected report counts as a failure, tried five
        // times before the connect-failed toast and the VPN stops.
        backend.replies.put("POST server", "<html>Bad gateway</html>");
        tapConnect();
        allowAndStartVpn();
        waitFor("given up", () -> activity.getString(R.string.mian_toastConnectFialed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, backend.requests.stream().filter("POST server 200"::equals).count());
        waitFor("stopped", () -> !LocalVpnService.IsRunning && activity.findViewById(R.id.connect_button).isEnabled());
    }

    @Test
    public void backKeyClosesDrawerThenNeedsTwoPressesWhileConnected() {
        connect();
        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(android.support.v4.view.GravityCompat.START, false);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // the drawer slides shut over the frames the system draws
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(drawer.getRootView().getWidth(), drawer.getRootView().getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 40 frames of 25 ms give the closing animation one second of looper time.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            drawer.getRootView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));

        // While connected, the first back press only shows the exit hint and the second sends the
        // home intent, leaving the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        assertEquals(activity.getString(R.string.mian_nextToExitHint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        tapConnect();
        waitFor("disconnected", () -> !LocalVpnService.IsRunning && activity.findViewById(R.id.connect_button).isEnabled());
        // Once disconnected, a single back press finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
