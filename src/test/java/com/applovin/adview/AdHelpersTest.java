package com.applovin.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.applovin.impl.adview.InterstitialAdDialog;
import com.applovin.impl.adview.ap;
import com.applovin.impl.adview.aq;
import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelpersTest {
    private final AppLovinInterstitialActivity ad = Robolectric.buildActivity(AppLovinInterstitialActivity.class).setup().get();

    @Test
    public void clicksAndAdListenersReachTheActivity() {
        View button = new View(ad);
        for (View.OnClickListener listener : new View.OnClickListener[]{new c(ad), new s(ad), new u(ad)}) {
            button.setOnClickListener(listener);
            button.performClick();
        }
        ad.E.setOnClickListener(new s(ad));
        ad.G.setOnClickListener(new u(ad));
        button.setOnClickListener(new v(ad));
        button.performClick();
        button.setOnClickListener(new w(ad));
        button.performClick();
        new f(ad, ad.E).run();
        new f(ad, ad.G).run();
        new f(ad, new com.applovin.impl.adview.u(ad)).run();

        j video = new j(ad);
        video.a(new aq());
        video.c(new aq());
        AppLovinAdImpl shown = new AppLovinAdImpl();
        k display = new k(ad);
        display.adDisplayed(shown);
        assertSame(shown, ad.h);
        ad.j = true;
        display.adDisplayed(shown);
        display.adHidden(shown);
        assertEquals(Arrays.asList("F", "d", "z", "d", "z", "p", "r", "e", "a", "access$3600", "access$3200"), ad.calls);

        ad.c = new InterstitialAdDialog(null, ad);
        new l(ad).adClicked(shown);    // no listener: dropped
        final List<AppLovinAd> clicked = new ArrayList<>();
        ad.c.clickListener = clicked::add;
        new l(ad).adClicked(shown);
        assertEquals(Arrays.asList(shown), clicked);

        video.b(new aq());
        assertTrue(ad.isFinishing());

        x show = new x();
        show.b = ad;
        show.c = "home";
        show.run();
        assertEquals(AppLovinInterstitialActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonsAndOverlayFadeIn() {
        ad.clickAreas = true;
        for (View view : new View[]{ad.E, ad.F, ad.G, ad.H}) {
            view.setVisibility(View.GONE);
        }
        d close = new d(ad);
        close.run();
        assertTrue(ad.o);
        assertEquals(View.VISIBLE, ad.F.getVisibility());
        assertEquals(View.VISIBLE, ad.E.getVisibility());
        assertEquals(500, ((AlphaAnimation) ad.E.getAnimation()).getDuration());
        ad.E.clearAnimation();
        ad.E.setVisibility(View.GONE);
        close.run();    // again: shown, not faded
        assertEquals(View.VISIBLE, ad.E.getVisibility());
        assertNull(ad.E.getAnimation());

        com.applovin.impl.adview.u skip = ad.G;
        ad.G = null;
        new e(ad).run();
        assertFalse(ad.p);
        ad.G = skip;
        new e(ad).run();
        assertTrue(ad.p);
        assertEquals(View.VISIBLE, ad.G.getVisibility());
        assertEquals(View.VISIBLE, ad.H.getVisibility());
        assertEquals(500, ad.G.getAnimation().getDuration());

        new h(ad, new ap(300, 700)).run();
        assertEquals(300, ad.N.getAnimation().getDuration());
        new i(ad, new ap(300, 700)).run();
        assertEquals(700, ad.N.getAnimation().getDuration());

        ad.o = false;
        ad.E = null;
        new d(ad).run();
        assertEquals(Arrays.asList("dismiss"), ad.calls);
    }

    @Test
    public void mediaCallbacksReachTheActivity() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(4900, 0));
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
        ad.muted = true;
        player.setOnPreparedListener(new m(ad));
        player.setOnCompletionListener(new p(ad));
        player.setDataSource("ad.mp4");
        player.prepare();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(player, ad.L.get());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        assertEquals(4, ad.w);
        assertEquals(640, ad.D.videoWidth);
        assertEquals(360, ad.D.videoHeight);
        assertEquals(Arrays.asList("t", "n", "x", "v", "l"), ad.calls);

        shadowOf(player).invokeErrorListener(1, -1004);
        shadowOf(player).invokeCompletionListener();
        ad.D.setOnErrorListener(new q(ad));
        shadowOf(ad.D).getOnErrorListener().onError(null, 1, -110);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.n_2);
        assertEquals(Arrays.asList("t", "n", "x", "v", "l", "E", "k", "k"), ad.calls);
    }
}
