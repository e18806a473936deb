/*
 * Turns incoming Firebase data messages into a system notification that opens MainActivity.
 * onMessageReceived passes a non-empty data map to showNotification. showNotification copies every
 * key/value pair into the launch intent as extras and takes the "title" and "message" entries as
 * the notification text. createNotificationChannel runs before each post, so the "google_play"
 * channel that the builder targets exists on API 26 and later.
 */
package com.gm.ultraspeed.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFCMService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMService";
    /**
     * Launch-intent extra keys. MESSAGE_PAYLOAD holds "YES" as a marker and, with an index
     * appended, names each "key@value" entry. MESSAGE_PAYLOAD_COUNT holds how many entries there
     * are.
     */
    public static final String MESSAGE_PAYLOAD = "MESSAGE_PAYLOAD";
    public static final String MESSAGE_PAYLOAD_COUNT = "MESSAGE_PAYLOAD_COUNT";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            showNotification(remoteMessage.getData());
        }
    }


    @Override
    public void onDeletedMessages () {
        super.onDeletedMessages();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String description = "google play channel";
            NotificationChannel channel = new NotificationChannel("google_play", "google_play", importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            try {
                notificationManager.createNotificationChannel(channel);
            }
            catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    private void showNotification(Map<String, String> message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // These stay empty when the payload has no "title" or "message" key, giving a notification
        // with blank text.
        String title = "";
        String msg = "";
        intent.putExtra(MESSAGE_PAYLOAD, "YES");
        intent.putExtra(MESSAGE_PAYLOAD_COUNT, message.size());
        int index = 0;
        for (String key : message.keySet()) {
            // Example: the map {title=Hi, message=Yo} yields extras MESSAGE_PAYLOAD0 and
            // MESSAGE_PAYLOAD1 holding "title@Hi" and "message@Yo" in the map's iteration order,
            // with a count of 2.
            intent.putExtra(MESSAGE_PAYLOAD + index, key+"@"+message.get(key));
            index++;
            if( key.equals("message")){
                msg = message.get(key);
            }else if( key.equals("title")){
                title = message.get(key);
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with this message's entries, so an older notification opens with the latest data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "google_play";
        createNotificationChannel();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.notification)
                .setContentTitle(title)
                .setContentText(msg)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // The id is fixed at 0, so each new message replaces the previous notification instead of
        // adding another.
        manager.notify(0, builder.build());
    }
}
