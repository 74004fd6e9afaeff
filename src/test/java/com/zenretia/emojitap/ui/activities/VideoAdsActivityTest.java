/*
 * Opens the video ad screen through ShareUtils.openVideoAds, starting from a plain activity, and
 * follows the player from surface creation through playback. It then checks that a tap opens the
 * click uri and that the player is released when the screen is destroyed.
 */
package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.widgets.TextureVideoPlayer;
import com.zenretia.emojitap.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsActivityTest {

    @Test
    public void videoStartsOnTheSurfaceAndATapOpensTheAd() {
        String video = "http://127.0.0.1:1337/parse/files/ad.mp4";
        String click = "https://www.example.com/ads/animals";
        final List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects each MediaPlayer the screen makes, so the test can count
        // them and inspect the one used.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare;
        // every source here gets a duration of 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));

        Activity pack = Robolectric.buildActivity(Activity.class).setup().get();
        ShareUtils.openVideoAds(pack, "Animals", video, click);
        // The intent that openVideoAds started builds the ad screen, so the screen reads the
        // extras that openVideoAds put there.
        ActivityController<VideoAdsActivity> screen = Robolectric.buildActivity(VideoAdsActivity.class,
                shadowOf(pack).getNextStartedActivity()).setup();
        VideoAdsActivity activity = screen.get();
        TextureVideoPlayer player = activity.findViewById(R.id.video_ads_player);
        assertEquals("Animals", activity.getTitle());

        // what Android does once the view's surface exists
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one player exists once the surface is ready, and it plays the video uri on a
        // loop.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertEquals(DataSource.toDataSource(activity, Uri.parse(video), null),
                shadowOf(players.get(0)).getDataSource());

        player.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(click, opened.getDataString());

        activity.findViewById(R.id.video_ads_close_button).performClick();
        assertTrue(activity.isFinishing());
        // closed, the screen stops and releases the player that played the video
        screen.pause().stop().destroy();
        // END is the state a shadow MediaPlayer reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
