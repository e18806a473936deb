/*
 * Receives Firebase instance-ID token refreshes and forwards each new token to the app's server
 * through ConnectUtil.push_token. The upload must wait until User holds a device id. If the id is
 * not yet known, a background thread polls once a second until it appears and then sends the
 * token.
 */
package com.gm.ultraspeed.fcm;

import android.util.Log;

import com.gm.ultraspeed.entity.User;
import com.gm.ultraspeed.httpUtil.ConnectUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MtFCMInstanceIdService extends FirebaseInstanceIdService {
    private static final String TAG = "MtFCMInstanceIdService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String fToken) {
        // push_token reads the device id from User itself, so the token goes out at once only when
        // that id is already stored.
        if (User.getInstance(this).getDevice_id() != null) {
            Log.d(TAG, "Send message token to server OK");
            ConnectUtil.push_token(this,fToken);
        } else {
            // Wait until the device id is known before sending the token
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The loop has no limit: if the device id never arrives, the thread keeps
                    // polling. An interrupt is only printed, and the loop carries on.
                    while (User.getInstance(MtFCMInstanceIdService.this).getDevice_id() == null) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ConnectUtil.push_token(MtFCMInstanceIdService.this,fToken);
                    Log.d(TAG, "Send message token to server OK");
                }
            }.start();
        }
    }
}
