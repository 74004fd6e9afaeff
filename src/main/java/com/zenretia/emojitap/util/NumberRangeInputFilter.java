/*
 * Accepts an edit only when the whole text it would produce parses as an integer within two
 * bounds.
 */
package com.zenretia.emojitap.util;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeInputFilter implements InputFilter {
    private int minValue;
    private int maxValue;

    public NumberRangeInputFilter(String min, String max) {
        this.minValue = Integer.parseInt(min);
        this.maxValue = Integer.parseInt(max);
    }

    /**
     * Bounds work in either order: min 10, max 1 still accepts 1 to 10.
     */
    private boolean isInRange(int min, int max, int value) {
        return max > min ? value >= min && value <= max : value >= max && value <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Rebuilds the post-edit text: "12" with "3" typed at the end gives 123, which a 1 to 100
        // range rejects.
        try {
            String newText = dest.toString().substring(0, dstart) + dest.toString().substring(dend,
                    dest.toString().length());
            // Add the new string in
            newText = newText.substring(0, dstart) + source.toString() + newText.substring(dstart, newText.length());
            int input = Integer.parseInt(newText);

            if (isInRange(minValue, maxValue, input)) {
                return null;
            }
        } catch (NumberFormatException nfe) { }
        // Rejects by returning an empty string; text that isn't an integer, an emptied field
        // included, reaches this line through the caught exception.
        return "";
    }

}
