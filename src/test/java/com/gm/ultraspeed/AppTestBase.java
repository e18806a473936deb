package com.gm.ultraspeed;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.httpUtil.HttpDataConn;
import com.gm.ultraspeed.shadowsocks.core.LocalVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        for (Field f : User.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        LocalVpnService.IsRunning = false;
        LocalVpnService.ActiveCloseProtect = false;
        LocalVpnService.Instance = null;
        Field listeners = LocalVpnService.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        ((Collection<?>) listeners.get(null)).clear();
        HttpDataConn.resetTimeOut();
        IabHelper.reset();
        backend = Backend.start();
        System.setProperty("ultraspeed.server", backend.url());
    }

    @After
    public void stopBackend() {
        LocalVpnService.IsRunning = false;
        backend.close();
        System.clearProperty("ultraspeed.server");
    }

    /** Runs the main looper until the condition holds; the app answers on its own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
