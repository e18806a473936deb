/*
 * Shows how long a connection has lasted in a TextView, refreshed about once a second. start()
 * records the start moment, shows a zero reading and schedules a timer whose task only posts a
 * message. The Handler then recomputes the elapsed time from the wall clock and writes it to the
 * view. The view is only touched in handleMessage, on the looper of the thread that built this
 * object, not on the timer thread. cancel() does nothing before the first start().
 */
package com.gm.ultraspeed.timer;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.gm.ultraspeed.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectCountTimer {
    // Message code posted once per second to refresh the elapsed time
    private static final int MSG_TIME_COUNT = 291;

    private Timer timer;
    private TextView textView;
    /**
     * Start moment in epoch milliseconds. Elapsed time is measured against it rather than by
     * counting ticks, so a late tick doesn't shift the reading.
     */
    long currentTimeMillis = 0;
    private TimeHandler handler = new TimeHandler(this);
    private long lastSeconds;

    public ConnectCountTimer(TextView textView) {
        this.textView = textView;
    }

    public void start(long currentTimeMillis) {
        this.currentTimeMillis = currentTimeMillis;
        lastSeconds = 0;
        textView.setText(TimeUtil.timeFormat(0));
        // Daemon timer, so it doesn't keep the process alive. Each start() makes a new one and
        // does not cancel an earlier one.
        timer = new Timer(true);

        timer.schedule(createTimerTask(), 1000, 1000);
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
        }
    }

    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MSG_TIME_COUNT);
            }
        };
    }

    /**
     * Static, holding only a weak reference, so queued messages don't keep this object or its view
     * reachable. Messages that arrive after it is collected are dropped.
     */
    private static class TimeHandler extends Handler {

        WeakReference<ConnectCountTimer> ref;

        private TimeHandler(ConnectCountTimer outClass) {
            ref = new WeakReference<>(outClass);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConnectCountTimer managerClass = ref.get();
            if (null == managerClass) {
                return;
            }
            if (msg.what == MSG_TIME_COUNT) {
                // Holds milliseconds despite its name. Example: started at 1,000,000 ms, now
                // 1,065,500 ms gives 65,500 ms, which shows as 65 s, 00:01:05.
                managerClass.lastSeconds = System.currentTimeMillis() - managerClass.currentTimeMillis;
                managerClass.textView.setText(TimeUtil.timeFormat(managerClass.lastSeconds / 1000));
            }
        }
    }
}
