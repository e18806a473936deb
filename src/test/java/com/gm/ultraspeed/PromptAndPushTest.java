/*
 * Checks two flows on the main screen: the rating prompt that resumes bring up, and push messages
 * that become notifications and then a dialog or a direct intent. resumesUntilPrompt counts
 * resumes until a dialog shows, and find digs the dialog's rating bar and text field out of its
 * view tree. notifiedIntent and the push test feed a data map to the messaging service, read back
 * the notification with id 0 and its content intent, and build MainActivity from that intent. The
 * RATING_SESSION preference is read to tell push launches that act on the payload from ones that
 * do not.
 */
package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;
import com.gm.ultraspeed.activity.StoreActivity;
import com.gm.ultraspeed.fcm.MtFCMInstanceIdService;
import com.gm.ultraspeed.fcm.MyFCMService;
import com.gm.ultraspeed.util.PreferenceUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

public class PromptAndPushTest extends AppTestBase {

    /**
     * Advances the paused main looper by the given time, running anything posted with a delay up
     * to then.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Resumes until the rating prompt shows; returns how many resumes that took. */
    private static int resumesUntilPrompt(ActivityController<MainActivity> controller) {
        // Tries at most eight resumes; the first round adds no resume and counts the launch
        // itself.
        for (int resume = 1; resume <= 8; resume++) {
            if (resume > 1) {
                controller.pause().resume();
            }
            // 400 ms gives a delayed prompt time to appear before the check.
            idleFor(400);
            // A dismissed dialog stays the latest one, so it must also be showing to count.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                return resume;
            }
        }
        // -1 means no prompt appeared within eight resumes.
        return -1;
    }

    @Test
    public void everyFourthResumeAsksForARatingAndGoodOnesGoToTheMarket() {
        ActivityController<MainActivity> controller = openMain();
        MainActivity activity = controller.get();
        // The fourth resume, counting the launch, brings the first prompt.
        assertEquals(4, resumesUntilPrompt(controller));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A rating of 4 with a comment holding an accented letter, a comma and a line break checks
        // that the text reaches the backend unchanged.
        find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(4);
        find(dialog.getWindow().getDecorView(), EditText.class).setText("très rapide,\nfast and easy");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        // A rating of 4 opens the market listing for this package.
        assertEquals("market://details?id=com.gm.ultraspeed", shadowOf(activity).getNextStartedActivity().getDataString());
        // The backend records each comment as rating, colon, then text.
        waitFor("the comment", () -> backend.comments.contains("4:très rapide,\nfast and easy"));

        // Clearing the dialog record lets the next search see only new prompts; after rating,
        // eight more resumes bring none.
        ShadowDialog.reset();
        assertEquals(-1, resumesUntilPrompt(controller));
    }

    @Test
    public void cancelStopsTheRatingPrompts() {
        ActivityController<MainActivity> controller = openMain();
        assertEquals(4, resumesUntilPrompt(controller));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowDialog.reset();
        assertEquals(-1, resumesUntilPrompt(controller));
        assertTrue(backend.comments.isEmpty());
    }

    private static Intent notifiedIntent(Map<String, String> data) {
        MyFCMService service = Robolectric.setupService(MyFCMService.class);
        service.onMessageReceived(new RemoteMessage("sender", data));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0.
        Notification notification = shadowOf(nm).getNotification(0);
        // The saved intent is what the pending intent would start when the notification is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageNotifiesAndItsDialogOpensTheTarget() {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("title", "News");
        data.put("message", "Faster servers");
        // The activity key and the url key each make the dialog's positive button start one
        // intent.
        data.put("activity", StoreActivity.class.getName());
        data.put("url", "https://www.speedservice.example/news");
        MyFCMService service = Robolectric.setupService(MyFCMService.class);
        service.onMessageReceived(new RemoteMessage("sender", data));
        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("News", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Faster servers", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's body is the push message text.
        assertEquals("Faster servers", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the most recent first: the url, then the activity
        assertEquals("https://www.speedservice.example/news", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A launch that acts on a push leaves RATING_SESSION at 0.
        assertEquals(0, PreferenceUtils.readPreferenceInt(activity, "RATING_SESSION"));
    }

    @Test
    public void pushPayloadWithoutTitleOrMessage() {
        Map<String, String> data = new LinkedHashMap<>();
        // With only a url in the payload, the url is opened at startup and no dialog appears.
        data.put("url", "mailto:offers@speedservice.example");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, notifiedIntent(data)).setup().get();
        assertEquals("mailto:offers@speedservice.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, PreferenceUtils.readPreferenceInt(activity, "RATING_SESSION"));

        data.clear();
        data.put("title", "News");
        // With only a title there is nothing to show or open, and this launch raises
        // RATING_SESSION to 1.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, notifiedIntent(data)).setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, PreferenceUtils.readPreferenceInt(other, "RATING_SESSION"));
    }

    @Test
    public void pushTokenIsSentOnceTheDeviceIsKnown() {
        MtFCMInstanceIdService service = Robolectric.setupService(MtFCMInstanceIdService.class);
        // The token is refreshed before any device exists; it must still reach the backend once
        // openMain registers the device.
        service.onTokenRefresh();
        MainActivity activity = openMain().get();
        String deviceId = PreferenceUtils.readPreference(activity, "device_id");
        waitFor("the token", () -> backend.pushTokens.containsKey(deviceId));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), backend.pushTokens.get(deviceId));
        assertFalse(backend.pushTokens.get(deviceId).isEmpty());
    }
}
