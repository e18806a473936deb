package com.gm.ultraspeed.shadowsocks.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The VPN service. Stand-in part: the tunnel device and the shadowsocks relay are not built here;
 * the service opens one TCP session to the proxy that ProxyUrl names
 * (ss://method:password@host:port) and runs while that session lives.
 *
 * The session ends when IsRunning is cleared (the user's stop), on disconnectVPN(), on onRevoke(),
 * or when the proxy drops it; a session that cannot be opened ends the same way. Listeners hear
 * each start and end on the main thread.
 */
public class LocalVpnService extends VpnService implements Runnable {

    /**
     * Set in onCreate and cleared in onDestroy, but only while it still refers to this service.
     */
    public static LocalVpnService Instance;
    public static String ProxyUrl;
    /**
     * Volatile because the main thread writes it and the session thread's loop reads it.
     */
    public static volatile boolean IsRunning = false;
    /**
     * True while the user wants the VPN on, so an end the user did not ask for counts as an
     * accident. Only MainActivity sets it.
     */
    public static volatile boolean ActiveCloseProtect = false;
    public static long startTimeMilles;

    /**
     * Copy-on-write lets listeners add or remove themselves during a notification loop;
     * addIfAbsent keeps at most one entry per listener.
     */
    private static final CopyOnWriteArrayList<onStatusChangedListener> sListeners = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Thread mVpnThread;
    private volatile Socket mSession;

    public interface onStatusChangedListener {
        void onStatusChanged(String status, Boolean isRunning);

        void onLogReceived(String logString);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        sListeners.addIfAbsent(listener);
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        sListeners.remove(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One session thread at a time: a repeated start while the thread is alive does nothing.
        if (mVpnThread == null || !mVpnThread.isAlive()) {
            mVpnThread = new Thread(this, "VPNServiceThread");
            mVpnThread.start();
        }
        // START_STICKY lets the system recreate the service with a null intent. If ProxyUrl is
        // null then, URI.create throws and the session ends through the finally block.
        return START_STICKY;
    }

    @Override
    public void run() {
        try {
            // Only the host and port are used here; the method and password in the URL are not
            // read.
            URI proxy = URI.create(ProxyUrl);
            writeLog("connecting to " + proxy.getHost() + ":" + proxy.getPort());
            Socket session = new Socket();
            // Stored before connect so that disconnectVPN can close it even while the 5 s connect
            // is still pending.
            mSession = session;
            // A 5000 ms connect timeout; a timeout throws and the session ends.
            session.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), 5000);
            // A 200 ms read timeout makes the loop recheck IsRunning at least five times a second.
            session.setSoTimeout(200);
            // The start time is written before the volatile IsRunning, so a thread that sees
            // IsRunning true also sees this time.
            startTimeMilles = System.currentTimeMillis();
            IsRunning = true;
            onStatusChanged("connected", true);
            while (IsRunning) {
                try {
                    // Any byte read is discarded; -1 means the proxy closed its side.
                    if (session.getInputStream().read() < 0) {
                        writeLog("the proxy closed the session");
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // nothing from the proxy yet: look at IsRunning again
                }
            }
        } catch (Exception e) {
            writeLog("session ended: " + e);
        } finally {
            // This runs on every exit, including a session that never opened, so listeners always
            // hear "disconnected".
            IsRunning = false;
            closeSession();
            onStatusChanged("disconnected", false);
            // Posted after the status and log posts, so listeners get "disconnected" before
            // stopSelf runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            });
        }
    }

    public void disconnectVPN() {
        // Closing the socket makes a blocked read throw, so the loop ends at once instead of
        // waiting for the flag.
        IsRunning = false;
        closeSession();
    }

    @Override
    public void onRevoke() {
        // Called when the system takes the VPN away, for example when another VPN app starts.
        disconnectVPN();
        super.onRevoke();
    }

    @Override
    public void onDestroy() {
        disconnectVPN();
        if (Instance == this) {
            Instance = null;
        }
        super.onDestroy();
    }

    private void closeSession() {
        Socket session = mSession;
        if (session != null) {
            try {
                // May run twice, from disconnectVPN and then from the finally block; closing a
                // closed socket has no effect.
                session.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void writeLog(final String log) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The loop walks a snapshot, so a listener removed during it can still get this
                // call.
                for (onStatusChangedListener listener : sListeners) {
                    listener.onLogReceived(log);
                }
            }
        });
    }

    private void onStatusChanged(final String status, final boolean isRunning) {
        // Posted to the main thread, so listeners run there in the order the posts were made,
        // after this method has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (onStatusChangedListener listener : sListeners) {
                    listener.onStatusChanged(status, isRunning);
                }
            }
        });
    }
}
