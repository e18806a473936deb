/*
 * Runs the app's main screen under Robolectric at 360 by 640 dp with native graphics, so views get
 * real sizes and pixels. It opens MainActivity, pumps the main looper until the drawer header
 * shows a user id, prints the labelled texts of the main screen's views and saves the drawn window
 * as a PNG.
 */
package com.gm.ultraspeed.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.gm.ultraspeed.R;
import com.gm.ultraspeed.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's run for Start: opens MainActivity, waits until the device is registered, prints what
 * the main screen shows and writes it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView userId = activity.findViewById(R.id.userId_TV);
        // At most 500 rounds of idling plus a 20 ms sleep, so at least ten seconds; on timeout the
        // loop just ends and the empty header is printed.
        for (int i = 0; i < 500 && userId.getText().length() == 0; i++) {
            // Idling runs the work the app's background answers posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== UltraSpeed main screen ==");
        System.out.println("toolbar:        " + toolbar.getTitle() + " | " + toolbar.getMenu().findItem(R.id.main_store).getTitle());
        System.out.println("connect hint:   " + text(activity, R.id.connect_hint_btn));
        System.out.println(text(activity, R.id.connect_last_time_hint) + ": " + text(activity, R.id.connect_last_time));
        System.out.println("network:        " + text(activity, R.id.newtWork_logo) + " " + text(activity, R.id.netWorkTypeTextView));
        System.out.println("remaining time: " + text(activity, R.id.remainTime)
                + (activity.findViewById(R.id.addTime).getVisibility() == View.VISIBLE ? "  [" + text(activity, R.id.addTime) + "]" : ""));
        System.out.println("drawer header:  " + userId.getText());

        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if its target
        // folder does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot:     " + png.getAbsolutePath());
    }

    private static String text(MainActivity activity, int id) {
        // The cast holds for Buttons too, since Button extends TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
