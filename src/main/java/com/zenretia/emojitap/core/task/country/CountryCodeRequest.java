package com.zenretia.emojitap.core.task.country;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenretia.emojitap.data.task.base.CallbackTask;
import com.zenretia.emojitap.data.task.base.TaskCallback;
import com.zenretia.emojitap.main.EmojiTapApplication;

import java.util.Locale;

/**
 * Finds the device's country as an upper-case ISO 3166 code (such as "US"): the saved one if
 * any, else the mobile network's, else the SIM's, else the locale's. A code found is saved, so it
 * is fetched only once; an empty result means the country is unknown.
 */
public class CountryCodeRequest extends CallbackTask<String> {

    public CountryCodeRequest(TaskCallback<String> callback) {
        super(callback);
    }

    public String fetchCountryCode() {
        Context context = EmojiTapApplication.getInstance();
        String countryCode = CountryCodeProvider.getSavedCountryCode(context);
        // A saved code skips the lookup; only non-empty codes are ever saved.
        if (countryCode != null) {
            return countryCode;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Network country first; it is empty when the device is not registered on a network.
            countryCode = telephonyManager.getNetworkCountryIso();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = telephonyManager.getSimCountryIso();
            }
        }
        if (TextUtils.isEmpty(countryCode)) {
            // The locale's country may itself be empty, giving the empty unknown result.
            countryCode = Locale.getDefault().getCountry();
        }
        // Upper-cased with the US locale so a default locale such as Turkish cannot alter the
        // letters; "us" becomes "US".
        countryCode = countryCode == null ? "" : countryCode.toUpperCase(Locale.US);
        if (!countryCode.isEmpty()) {
            CountryCodeProvider.saveCountryCode(context, countryCode);
        }
        return countryCode;
    }

    @Override
    public String call() {
        return fetchCountryCode();
    }
}
