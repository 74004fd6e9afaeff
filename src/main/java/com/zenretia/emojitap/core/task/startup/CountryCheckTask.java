/*
 * Reports whether a country code is available. It checks the saved code first, and because of the
 * short-circuit it makes the network request only when nothing is saved.
 */
package com.zenretia.emojitap.core.task.startup;

import android.text.TextUtils;

import com.zenretia.emojitap.core.task.country.CountryCodeProvider;
import com.zenretia.emojitap.core.task.country.CountryCodeRequest;
import com.zenretia.emojitap.main.EmojiTapApplication;

public class CountryCheckTask extends BooleanTask {
    public Boolean checkCountry() throws Exception {
        return CountryCodeProvider.getSavedCountryCode(EmojiTapApplication.getInstance())!=null||
                !TextUtils.isEmpty(new CountryCodeRequest(null).fetchCountryCode());
    }
    @Override
    public Boolean call() throws Exception {
        return checkCountry();
    }
}
