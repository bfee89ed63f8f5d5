/*
 * Starts the launcher activity the way the device would, after a sticky connected broadcast. It
 * then polls until the translate button is enabled, which is the sign that the language list has
 * loaded. It prints the title and each spinner entry and draws the window into a PNG. The
 * StubServer must already be running on its port, because this class does not start it.
 */
package com.solteto.translator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with the stub server already running: the system's sticky
 * connectivity broadcast, then the launcher activity. Prints the title and the language list and
 * saves the screen to target/screen.png. Run it by name: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        connected.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        // Sent before the activity is built, so its receiver gets this state as soon as it
        // registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(connected);
        InputSubmitActivity activity = Robolectric.buildActivity(InputSubmitActivity.class).setup().get();

        View translate = activity.findViewById(R.id.translate);
        // Each round sleeps 10 ms and then idles the main looper, for about five seconds in all.
        for (int i = 0; i < 500 && !translate.isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The message names the likely cause when the list never arrived.
        assertTrue("no language list: is the stub server running?", translate.isEnabled());

        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
        Spinner spinner = (Spinner) activity.findViewById(R.id.dataSpinner);
        for (int i = 0; i < spinner.getCount(); i++)
            System.out.println("Language pair: " + spinner.getItemAtPosition(i));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode gives real pixels
        // when the view is drawn.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. For PNG the quality value 100 is ignored,
        // since the format is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
