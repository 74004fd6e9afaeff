/*
 * Tests that ShareUtils.openMoreInfo starts MoreInfoActivity, that its WebView loads the given
 * URL, and that the action bar shows when true is passed and stays hidden with the two-argument
 * form.
 */
package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.util.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {

    private MoreInfoActivity opened(Activity opener) {
        // Builds MoreInfoActivity from the intent the opener started last, consuming it, so each
        // open is checked with its own extras.
        return Robolectric.buildActivity(MoreInfoActivity.class, shadowOf(opener).getNextStartedActivity()).setup().get();
    }

    @Test
    public void pageLoadsItsUrlWithAndWithoutTheBar() {
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        // Any URL would do, since it is only compared with what the WebView was asked to load.
        String url = "https://www.example.com/packs/basics";

        ShareUtils.openMoreInfo(opener, url, true);
        MoreInfoActivity withBar = opened(opener);
        assertEquals(url, shadowOf((WebView) withBar.findViewById(R.id.more_info_web_view)).getLastLoadedUrl());
        assertTrue(withBar.getSupportActionBar().isShowing());

        ShareUtils.openMoreInfo(opener, url);
        MoreInfoActivity withoutBar = opened(opener);
        assertEquals(url, shadowOf((WebView) withoutBar.findViewById(R.id.more_info_web_view)).getLastLoadedUrl());
        assertFalse(withoutBar.getSupportActionBar().isShowing());
    }
}
