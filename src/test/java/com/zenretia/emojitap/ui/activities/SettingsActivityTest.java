/*
 * Opens the settings screen with known preference values and checks that the controls show them.
 * It then changes each control and checks that the preference is written at once and that the
 * service is started or stopped. A second instance of the screen, opened afterward, must show the
 * stored values, so the preferences are the only state carried between the two screens.
 */
package com.zenretia.emojitap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.main.service.EmojiService;
import com.zenretia.emojitap.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void eachSettingStoresItsPrefAndShowsItAgain() {
        // The three preferences are set before the screen exists, so the first assertions test
        // that the controls are filled from storage and not from layout defaults.
        Prefs.setServiceEnabled(app, false);
        Prefs.setSavePhoto(app, false);
        Prefs.setStickerSize(app, 40);
        SettingsActivity activity = open();
        CheckBox service = activity.findViewById(R.id.settings_service_check);
        CheckBox savePhoto = activity.findViewById(R.id.settings_save_photo_check);
        EditText size = activity.findViewById(R.id.settings_sticker_size_edit);
        assertFalse(service.isChecked());
        assertFalse(savePhoto.isChecked());
        assertEquals("40", size.getText().toString());

        service.performClick();
        assertTrue(Prefs.isServiceEnabled(app));
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.performClick();
        assertFalse(Prefs.isServiceEnabled(app));
        assertEquals(EmojiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A third click leaves the service enabled, which the reopened screen checks below.
        service.performClick();

        savePhoto.performClick();
        assertTrue(Prefs.isSavePhoto(app));

        // The size is stored on each text change: "10" stores 10, and appending "0" gives "100",
        // stored as 100 with no focus change or confirm step needed.
        size.setText("10");
        assertEquals(10, Prefs.getStickerSize(app));
        size.append("0");
        assertEquals(100, Prefs.getStickerSize(app));

        SettingsActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.settings_service_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.settings_save_photo_check)).isChecked());
        assertEquals("100", ((EditText) again.findViewById(R.id.settings_sticker_size_edit)).getText().toString());
    }
}
