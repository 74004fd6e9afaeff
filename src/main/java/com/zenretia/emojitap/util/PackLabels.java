/*
 * Static helpers that classify packs: name-based tests on pack or product id strings, boolean
 * flags read from Parse objects, and a comparator that orders Parse pack records by their
 * "packName" field, ignoring case.
 */
package com.zenretia.emojitap.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zenretia.emojitap.core.billing.EmojiBatch;
import com.parse.ParseObject;

import java.util.Comparator;

public class PackLabels {

    /**
     * Both objects need a non-null "packName" string, since compareToIgnoreCase is called on one
     * and passed the other.
     */
    public static Comparator<ParseObject> nameComparator() {
        return new Comparator<ParseObject>() {
            @Override
            public int compare(@NonNull ParseObject a, @NonNull ParseObject b) {
                return getPackName(a).compareToIgnoreCase(getPackName(b));
            }
        };
    }

    public static boolean isFeatured(ParseObject parseObject) {
        return parseObject.getBoolean("featured");
    }

    /**
     * Matches the marker anywhere in the name, so "brand.free.hearts" counts as free.
     */
    public static boolean isFreePack(String packName) {
        return !TextUtils.isEmpty(packName) && packName.contains("free.");
    }

    /**
     * Exact, case-sensitive match against each code in the batch; it stops at the first hit and
     * returns false for an empty batch.
     */
    public static boolean containsPack(String brandGroupId, EmojiBatch emojiBatch) {
        boolean contains = false;
        for (String packName : emojiBatch.getCodes()) {
            if (packName.equals(brandGroupId)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    public static boolean isLimitedTime(ParseObject parseObject) {
        return parseObject.getBoolean("limitedTime");
    }

    /**
     * Its marker itself contains "free.", so any name this accepts also passes isFreePack.
     */
    public static boolean isPartnerPack(String packName) {
        return !TextUtils.isEmpty(packName) && packName.contains("free.cricketwireless");
    }

    /**
     * Google Play's reserved test product ids ("android.test.purchased" and the like) are never
     * offered as packs.
     */
    public static boolean isExcludedProduct(String productId) {
        return productId != null && productId.startsWith("android.test.");
    }

    public static boolean isNew(ParseObject parseObject) {
        return parseObject.getBoolean("new");
    }

    private static String getPackName(ParseObject a) {
        return a.getString("packName");
    }
}
