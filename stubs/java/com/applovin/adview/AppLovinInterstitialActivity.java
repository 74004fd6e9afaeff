// Stand-in for the AppLovin SDK's com.applovin.adview.AppLovinInterstitialActivity (the SDK is not served):
// the full-screen ad activity with the fields and methods its helpers in this package use. No ads are served:
// onCreate makes plain views, the action methods only note their names in calls, and dismiss() finishes.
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
import java.util.ArrayList;
import java.util.List;

public class AppLovinInterstitialActivity extends Activity {
    /** Names of the action methods called, oldest first. */
    final List<String> calls = new ArrayList<String>();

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

    void a() { calls.add("a"); }
    void d() { calls.add("d"); }
    void e() { calls.add("e"); }
    void k() { calls.add("k"); }
    void l() { calls.add("l"); }
    void n() { calls.add("n"); }
    void p() { calls.add("p"); }
    void r() { calls.add("r"); }
    void t() { calls.add("t"); }
    void v() { calls.add("v"); }
    void x() { calls.add("x"); }
    void z() { calls.add("z"); }
    void E() { calls.add("E"); }
    void F() { calls.add("F"); }

    public void dismiss() {
        calls.add("dismiss");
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
        activity.calls.add("access$3200");
    }

    static void access$3600(AppLovinInterstitialActivity activity, AppLovinAd ad) {
        activity.calls.add("access$3600");
    }
}
