/*
 * Robolectric tests for the app's utility classes. They cover NumberRangeInputFilter as it edits a
 * real EditText, how StreamUtils reads whole streams, and how ShareUtils hands a sticker to
 * Messenger or opens the Play Store. Each test works on the application and the activity set up in
 * its own instance's fields, and the package manager shadows change what each ShareUtils call
 * finds installed or resolvable.
 */
package com.zenretia.emojitap.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;
import android.text.InputFilter;
import android.widget.EditText;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.model.ImageFile;
import com.zenretia.emojitap.store.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly built activity
     * and does not share one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void rangeFilterKeepsTheNumberWithinItsBounds() {
        // Both bound orders run the same steps, so the filter must treat ("100", "0") as the same
        // 0 to 100 range as ("0", "100").
        for (String[] bounds : new String[][]{{"0", "100"}, {"100", "0"}}) {
            EditText edit = new EditText(activity);
            edit.setFilters(new InputFilter[]{new NumberRangeInputFilter(bounds[0], bounds[1])});
            edit.append("5");
            edit.append("0");
            assertEquals("50", edit.getText().toString());
            // The appended "0" would make 500, above 100. The "a" is not a digit, and the leading
            // "-" would make -50, below 0. All three are refused, so the text stays "50".
            edit.append("0");     // 500
            edit.append("a");
            edit.getText().insert(0, "-");
            assertEquals("50", edit.getText().toString());
            // Replacing all of "50" with "100" is accepted, which shows the upper bound is
            // inclusive.
            edit.getText().replace(0, 2, "100");
            assertEquals("100", edit.getText().toString());
            edit.getText().clear();   // a deletion is let through
            assertEquals("", edit.getText().toString());
        }
    }

    @Test
    public void streamsAreReadWhole() throws Exception {
        // An empty stream must give an empty array and an empty string, not null.
        assertEquals(0, StreamUtils.readBytes(new ByteArrayInputStream(new byte[0])).length);
        assertEquals("", StreamUtils.readText(new ByteArrayInputStream(new byte[0])));
        byte[] data = new byte[5000];
        // Seeding Random with 1 gives the same bytes on every run, so a failure repeats.
        new Random(1).nextBytes(data);
        assertArrayEquals(data, StreamUtils.readBytes(new ByteArrayInputStream(data)));
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        // A different final character shows whether the tail of the stream was dropped or its last
        // chunk was read twice.
        text[2999] = 'y';
        assertEquals(new String(text), StreamUtils.readText(new ByteArrayInputStream(new String(text).getBytes("US-ASCII"))));
    }

    @Test
    public void messengerReplyBecomesTheResultOrMessengerIsOffered() {
        // The sticker sits under the images root so that a content URI can be made for it. Its
        // path below that root appears again in the URI checked further down.
        File sticker = new File(ImageCache.getImagesRoot(app), "imagePacks/Brand/pack1/images/cat.gif");
        ImageFile image = new ImageFile("Brand", "pack1", sticker);

        // Messenger is not installed yet, so the call opens Messenger's store page and sets no OK
        // result.
        ShareUtils.shareToMessenger(activity, image, "thread-7");
        assertEquals("market://details?id=com.facebook.orca", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Installing the package in the shadow package manager sends the second call down the
        // reply path.
        shadowOf(app.getPackageManager()).installPackage(messenger);
        ShareUtils.shareToMessenger(activity, image, "thread-7");
        // The reply comes back as the activity's result intent rather than as a started activity.
        Intent reply = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Intent.ACTION_SEND, reply.getAction());
        assertEquals("com.facebook.orca", reply.getPackage());
        assertEquals("image/gif", reply.getType());
        assertEquals("content://com.zenretia.emojitap.fileprovider/images/imagePacks/Brand/pack1/images/cat.gif", reply.getDataString());
        assertEquals(20150314, reply.getIntExtra("com.facebook.orca.extra.PROTOCOL_VERSION", 0));
        assertEquals(app.getString(R.string.facebook_app_id), reply.getStringExtra("com.facebook.orca.extra.APPLICATION_ID"));
        assertEquals("thread-7", reply.getStringExtra("com.facebook.orca.extra.THREAD_TOKEN"));
    }

    @Test
    public void playStoreFallsBackToTheWebPage() {
        // no app takes market: links, a browser takes the web page
        String web = "http://play.google.com/store/apps/details?id=com.zenretia.emojitap";
        // With this set, startActivity throws when no activity resolves the intent, so the market:
        // link fails and the web fallback is used.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered only for this exact web intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        ShareUtils.openPlayStore(activity);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(web, opened.getDataString());
        // Masking with the flag checks that NEW_TASK is set and ignores any other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // The app's package name in this extra lets the browser reuse one window for links from
        // this app.
        assertEquals("com.zenretia.emojitap", opened.getStringExtra(Browser.EXTRA_APPLICATION_ID));
    }
}
