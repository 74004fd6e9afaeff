/*
 * Plays an ad video from the EXTRA_URL extra, with EXTRA_PACK as the title. A tap on the player
 * opens EXTRA_CLICK_URL, the close button finishes the screen, and the player is released in
 * onDestroy before the activity is torn down.
 */
package com.zenretia.emojitap.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.widgets.TextureVideoPlayer;
import com.zenretia.emojitap.util.ShareUtils;

/**
 * Plays a pack's ad video; a tap opens the ad's link, closing returns to the pack.
 */
public class VideoAdsActivity extends AppCompatActivity implements View.OnClickListener {
    private TextureVideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_ads);
        setTitle(getIntent().getStringExtra("EXTRA_PACK"));

        videoPlayer = (TextureVideoPlayer) findViewById(R.id.video_ads_player);
        // set before the surface comes up, which starts the video
        videoPlayer.setVideoUri(Uri.parse(getIntent().getStringExtra("EXTRA_URL")));
        videoPlayer.setOnClickListener(this);
        findViewById(R.id.video_ads_close_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The player is matched by identity, and any other clicked view is the close button, the
        // only other view given this listener.
        if (v == videoPlayer) {
            ShareUtils.openUrl(this, getIntent().getStringExtra("EXTRA_CLICK_URL"));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        videoPlayer.release();
        super.onDestroy();
    }
}
