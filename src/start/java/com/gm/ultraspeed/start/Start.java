package com.gm.ultraspeed.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import speedservice.Backend;

/**
 * Starts the app as a user would, on this machine: the backend stand-in on a loopback port, then
 * MainActivity under Robolectric (see AppRun), which prints the main screen and writes its picture.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        Backend backend = Backend.start();
        // Set before AppRun builds any activity, so getBaseUrl sends every request to the loopback
        // backend.
        System.setProperty("ultraspeed.server", backend.url());
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        backend.close();
        // The exit code is 0 only when AppRun passed; its failures' traces are printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
