/*
 * Shows the tutorial slides. onCreate pairs SLIDE_IMAGES and SLIDE_TEXTS by index into one
 * BannerSlide each. Only the done button marks the tutorial viewed in Prefs, so leaving any other
 * way shows it again the next time MainActivity is created.
 */
package com.zenretia.emojitap.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.views.BannerSlide;
import com.zenretia.emojitap.util.Prefs;

/**
 * The first-run guide: a few slides and a button that closes it.
 */
public class TutorialActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int[] SLIDE_IMAGES = {R.drawable.tutorial_slide_1, R.drawable.tutorial_slide_2,
            R.drawable.tutorial_slide_3};
    private static final int[] SLIDE_TEXTS = {R.string.tutorial_slide_1, R.string.tutorial_slide_2,
            R.string.tutorial_slide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        SliderLayout slider = (SliderLayout) findViewById(R.id.tutorial_slider);
        // The loop runs over the length of SLIDE_IMAGES, so SLIDE_TEXTS needs at least as many
        // entries; both hold three.
        for (int i = 0; i < SLIDE_IMAGES.length; i++) {
            BannerSlide slide = new BannerSlide(this);
            slide.description(getString(SLIDE_TEXTS[i])).image(SLIDE_IMAGES[i]);
            slider.addSlider(slide);
        }
        findViewById(R.id.tutorial_done_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Prefs.setTutorialViewed(this, true);
        finish();
    }
}
