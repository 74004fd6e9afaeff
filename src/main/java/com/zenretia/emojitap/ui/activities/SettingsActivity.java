/*
 * Binds three controls to Prefs. onCreate loads each saved value into its control before attaching
 * the listeners, so the initial setChecked and setText calls write nothing back and neither start
 * nor stop the service. After that, each checkbox change is saved at once, and the service box
 * also starts or stops the emoji service. The size field saves each edit that leaves it non-empty.
 */
package com.zenretia.emojitap.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zenretia.emojitap.R;
import com.zenretia.emojitap.main.EmojiTapApplication;
import com.zenretia.emojitap.util.NumberRangeInputFilter;
import com.zenretia.emojitap.util.Prefs;

/**
 * The overlay service switch, the save-to-gallery switch and the default sticker size.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,
        TextWatcher {
    private CheckBox serviceCheck;
    private CheckBox savePhotoCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.title_settings);

        serviceCheck = (CheckBox) findViewById(R.id.settings_service_check);
        savePhotoCheck = (CheckBox) findViewById(R.id.settings_save_photo_check);
        EditText stickerSizeEdit = (EditText) findViewById(R.id.settings_sticker_size_edit);

        serviceCheck.setChecked(Prefs.isServiceEnabled(this));
        savePhotoCheck.setChecked(Prefs.isSavePhoto(this));
        // This is set before setText because a TextView's filters also run on setText, so the
        // stored size passes through the same 0 to 100 filter when shown.
        stickerSizeEdit.setFilters(new InputFilter[]{new NumberRangeInputFilter("0", "100")});
        stickerSizeEdit.setText(String.valueOf(Prefs.getStickerSize(this)));

        serviceCheck.setOnCheckedChangeListener(this);
        savePhotoCheck.setOnCheckedChangeListener(this);
        stickerSizeEdit.addTextChangedListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The buttons are told apart by identity against the two fields saved in onCreate.
        if (buttonView == serviceCheck) {
            Prefs.setServiceEnabled(this, isChecked);
            if (isChecked) {
                EmojiTapApplication.startEmojiService(this);
            } else {
                EmojiTapApplication.stopEmojiService(this);
            }
        } else if (buttonView == savePhotoCheck) {
            Prefs.setSavePhoto(this, isChecked);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // the filter lets only 0 to 100 in, but a deletion can still empty the field
        if (!TextUtils.isEmpty(s)) {
            // Each keystroke saves at once: typing 4 and then 5 saves 4, then 45.
            Prefs.setStickerSize(this, Integer.parseInt(s.toString()));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
