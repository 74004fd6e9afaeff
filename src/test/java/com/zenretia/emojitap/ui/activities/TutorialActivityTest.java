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
        assertTrue(slider.getCurrentSlider() instanceof BannerSlide);
        assertEquals(activity.getString(R.string.tutorial_slide_1), slider.getCurrentSlider().getDescription());
        slider.moveNextPosition(false);
        slider.moveNextPosition(false);
        assertEquals(activity.getString(R.string.tutorial_slide_3), slider.getCurrentSlider().getDescription());
        // BannerSlide hides the description row under the picture
        assertEquals(View.GONE, activity.findViewById(R.id.description_layout).getVisibility());
        assertFalse(Prefs.isTutorialViewed(activity));

        activity.findViewById(R.id.tutorial_done_button).performClick();
        assertTrue(Prefs.isTutorialViewed(activity));
        assertTrue(activity.isFinishing());
    }
}
