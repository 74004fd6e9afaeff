/*
 * Builds and sets up an interstitial activity, runs four runnables built on it, and checks the
 * animation duration each one leaves on a view. It then prepares a shadow media player whose
 * prepared listener is built on the same activity, and checks three fields of the activity
 * afterwards.
 */
package com.applovin.adview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.applovin.impl.adview.ap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {

    @Test
    public void fadesAndThePreparedVideoFollowTheirRules() throws Exception {
        AppLovinInterstitialActivity ad = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();
        // the close and skip buttons fade in over the settings' time, the overlay over the tracker's
        new d(ad).run();
        assertEquals(500, ad.E.getAnimation().getDuration());
        new e(ad).run();
        assertEquals(500, ad.G.getAnimation().getDuration());
        // The same pair of values goes to both runnables; the assertions expect the first value,
        // 300, after one and the second, 700, after the other.
        new h(ad, new ap(300, 700)).run();
        assertEquals(300, ad.N.getAnimation().getDuration());
        new i(ad, new ap(300, 700)).run();
        assertEquals(700, ad.N.getAnimation().getDuration());

        // the prepared video sizes the view and counts whole seconds
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(4900, 0));
        MediaPlayer player = new MediaPlayer();
        // The sizes are written into the shadow player's fields because the media info carries
        // only timing.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
        player.setOnPreparedListener(new m(ad));
        player.setDataSource("ad.mp4");
        player.prepare();
        // Runs the main looper so that callbacks posted there during preparation happen before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ad.w);
        assertEquals(640, ad.D.videoWidth);
        assertEquals(360, ad.D.videoHeight);
    }
}
