package com.zenretia.emojitap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.ui.activities.MainActivity;
import com.android.vending.billing.BillingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: Robolectric plays the device. It creates the application, launches the
 * launcher activity, lets the startup work run against the Parse server stand-in, then saves the
 * screen as target/start-screen.png and prints the texts on it. Run by start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the device's Google Play billing service, which the store binds
        BillingTestSupport.install();
        // setup runs the activity to resumed, so its window and decor view exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the startup tasks run on their own threads and post back to the main looper
        for (int i = 0; i < 150 && !EmojiTapApplication.getInstance().getReady(); i++) {
            // At most 150 rounds of 100 ms, about 15 s. The screen is saved even if the app never
            // gets ready, and the printed flag shows which case happened.
            Thread.sleep(100);
            // In paused looper mode, posted work runs only when the main looper is idled.
            ShadowLooper.idleMainLooper();
        }
        // One more pass runs what the last startup step posted.
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the run.
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Application ready: " + EmojiTapApplication.getInstance().getReady());
        System.out.println("Screen saved: " + out.getAbsolutePath());
        System.out.println("Texts on the screen:");
        printTexts(root);
        // The activity the launcher started next, or null when it started none.
        System.out.println("Started next: " + Shadows.shadowOf(activity).getNextStartedActivity());
    }

    private static void printTexts(View view) {
        // Only shown text views with text are printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth first, in child order, so texts print roughly top to bottom of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
