// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinInterstitialActivity (the SDK is not served):
// the full-screen ad activity with the fields and methods its helpers in this package use. No ads are served:
// onCreate makes plain views, the action methods do nothing, and dismiss() finishes.
package com.applovin.adview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import com.applovin.impl.adview.AdVideoView;
import com.applovin.impl.adview.InterstitialAdDialog;
import com.applovin.impl.adview.u;
import com.applovin.impl.sdk.AdLogger;
import com.applovin.impl.sdk.AdSettings;
import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialActivity extends Activity {
    AdLogger e = new AdLogger();
    AdSettings f = new AdSettings();
    /** The dialog that shows this ad; set by whoever shows it. */
    InterstitialAdDialog c;
    AppLovinAdImpl h;
    boolean j;
    boolean o;
    boolean p;
    boolean n_2;
    int w;
    boolean muted;
    boolean clickAreas;
    u E;
    View F;
    u G;
    View H;
    View N;
    AdVideoView D;
    Handler B = new Handler(Looper.getMainLooper());
    WeakReference<MediaPlayer> L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D = new AdVideoView(this);
        N = new View(this);
        F = new View(this);
        H = new View(this);
        E = new u(this);
        G = new u(this);
        FrameLayout root = new FrameLayout(this);
        for (View view : new View[]{D, N, F, H, E, G}) {
            root.addView(view);
        }
        setContentView(root);
    }

    /** Whether the video plays without sound. */
    boolean i() {
        return muted;
    }

    /** Whether F and H show with the buttons. */
    boolean q() {
        return clickAreas;
    }

    void a() { }
    void d() { }
    void e() { }
    void k() { }
    void l() { }
    void n() { }
    void p() { }
    void r() { }
    void t() { }
    void v() { }
    void x() { }
    void z() { }
    void E() { }
    void F() { }

    public void dismiss() {
        finish();
    }

    /** Fades the view in or out over the given milliseconds. */
    static void access$3100(AppLovinInterstitialActivity activity, View view, boolean fadeIn, long millis) {
        AlphaAnimation animation = fadeIn ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(millis);
        animation.setFillAfter(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    static void access$3200(AppLovinInterstitialActivity activity, AppLovinAd ad) {
    }

    static void access$3600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
    }
}
