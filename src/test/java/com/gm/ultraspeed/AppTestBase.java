package com.gm.ultraspeed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;

import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.httpUtil.HttpDataConn;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import googleplay.util.IabHelper;
import speedservice.Backend;

/**
 * Starts a fresh backend stand-in for each test and points the app at it; clears the app's static
 * state that a previous test in the same sandbox left behind.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Nulls every non-final static field of User so that no user cached by the previous test
        // is reused. A primitive static field there would make set throw.
        for (Field f : User.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        // ActiveCloseProtect is cleared so that a session ending in this test is not taken as an
        // accident left over from the user's earlier choice.
        LocalVpnService.IsRunning = false;
        LocalVpnService.ActiveCloseProtect = false;
        LocalVpnService.Instance = null;
        // sListeners is private and is cleared by reflection, so activities from earlier tests
        // stop receiving this test's events. Renaming the field makes this throw
        // NoSuchFieldException.
        Field listeners = LocalVpnService.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(null)).clear();
        HttpDataConn.resetTimeOut();
        IabHelper.reset();
        backend = Backend.start();
        // Set after the backend has its port and before any activity is built.
        System.setProperty("ultraspeed.server", backend.url());
    }

    @After
    public void stopBackend() {
        // Cleared before closing, so a service loop still running exits at its next 200 ms read
        // timeout.
        LocalVpnService.IsRunning = false;
        backend.close();
        // Cleared so that later code falls back to BASE_URL and not to this closed port.
        System.clearProperty("ultraspeed.server");
    }

    /** Runs the main looper until the condition holds; the app answers on its own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 10 s deadline in nanoseconds: 10_000_000_000 ns.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs what the app's threads posted to the main looper, so their answers reach the
            // views before the condition is checked again.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity opened, with its device registered on the backend. */
    protected static ActivityController<MainActivity> openMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextView userId = controller.get().findViewById(R.id.userId_TV);
        // The drawer header shows the user id only after the backend has answered registration.
        waitFor("registration", () -> userId.getText().length() > 0);
        return controller;
    }

    /** Earns time the way a user does: a watched video's reward, then the user refresh it starts. */
    protected static void earnTime(MainActivity activity) {
        activity.onRewarded(null);
        // expire_in is in seconds; * 1000 puts it on the millisecond clock, so 3600 becomes 3 600
        // 000.
        waitFor("the reward's time", () -> Long.parseLong(User.getInstance(activity).getExpire_in()) * 1000 > System.currentTimeMillis());
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
