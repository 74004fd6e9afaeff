/*
 * Steps through the tutorial's three slides, checking that each is a BannerSlide with its own
 * text, and checks that the done button marks the tutorial viewed and finishes the screen.
 */
package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.zenretia.emojitap.R;
import com.zenretia.emojitap.ui.views.BannerSlide;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void slidesShowAndClosingMarksTheTutorialViewed() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        SliderLayout slider = activity.findViewById(R.id.tutorial_slider);
        // the slider cycles on a timer of its own; the pages are read one by one
        slider.stopAutoCycle();
        int[] texts = {R.string.tutorial_slide_1, R.string.tutorial_slide_2, R.string.tutorial_slide_3};
        for (int i = 0; i < texts.length; i++) {
            // Jumping without animation changes the current slide at once, so it can be read
            // straight after.
            slider.setCurrentPosition(i, false);
            assertTrue(slider.getCurrentSlider() instanceof BannerSlide);
            assertEquals(activity.getString(texts[i]), slider.getCurrentSlider().getDescription());
        }
        // BannerSlide hides the description row under the picture
        assertEquals(View.GONE, activity.findViewById(R.id.description_layout).getVisibility());
        // Opening the tutorial must not mark it viewed; only the done button does.
        assertFalse(Prefs.isTutorialViewed(activity));

        activity.findViewById(R.id.tutorial_done_button).performClick();
        assertTrue(Prefs.isTutorialViewed(activity));
        assertTrue(activity.isFinishing());
    }
}
