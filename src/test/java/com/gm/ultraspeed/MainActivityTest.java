package com.gm.ultraspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gm.ultraspeed.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchRegistersTheDeviceAndShowsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("registration", () -> backend.requests.contains("GET device 200"));
        TextView userId = activity.findViewById(R.id.userId_TV);
        waitFor("name", () -> userId.getText().length() > 0);
        System.out.println("name=" + userId.getText() + " remain=" + ((TextView) activity.findViewById(R.id.remainTime)).getText()
            + " hint=" + ((TextView) activity.findViewById(R.id.connect_hint_btn)).getText()
            + " net=" + ((TextView) activity.findViewById(R.id.netWorkTypeTextView)).getText() + " now=" + System.currentTimeMillis());
        assertEquals("USER00001", userId.getText().toString());
    }
}
