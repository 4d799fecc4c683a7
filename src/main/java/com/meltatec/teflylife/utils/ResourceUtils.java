/*
 * Static helpers that read strings, arrays and plurals from App's localized resources and format
 * numbers and text. The resource readers fall back to "" or null when those resources are null.
 * There are also helpers for a "first time" prefix and for comparing string lists.
 */
package com.meltatec.teflylife.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.meltatec.teflylife.App;
import com.onemenaapp.teflylife.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class ResourceUtils {
    /**
     * Returns null for an empty or null name; an unknown name gives id 0, and the resulting lookup
     * exception is caught and logged, again returning null.
     */
    public static String getStringByName(Context context, String resName) {
        String result = null;
        if (!TextUtils.isEmpty(resName)) {
            int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            try {
                result = getString(id);
            } catch (Exception e) {
                DebugLog.INSTANCE.info("cannot find string: " + resName);
                DebugLog.INSTANCE.logException(e);
            }
        }
        return result;
    }

    public static String formatTwoDecimals(Float value) {
        // Locale.ENGLISH keeps the decimal separator a dot on every device, so 3.14159f gives
        // "3.14".
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    public static String formatOneDecimal(Float value) {
        return String.format(Locale.ENGLISH, "%.1f", value);
    }

    public static String formatDecimal(float number) {
        return formatDecimal(number, "#.##");
    }

    /**
     * Whole values such as 2.0f go through the integer_format string resource with 2. Others use
     * the pattern with default-locale symbols, so 2.5f with "#.##" gives "2.5", or "2,5" where the
     * locale uses a comma.
     */
    public static String formatDecimal(float number, String pattern) {
        int i = (int) number;
        String str;
        if (number == i) {
            str = getFormattedString(R.string.integer_format, i);
        } else {
            Locale locale = Locale.getDefault();
            DecimalFormat numberFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale));
            str = numberFormat.format(number);
        }

        return str;
    }

    public static String[] getStringArray(int resId) {
        // Unlike getString, these array readers return null rather than an empty value when
        // resources are missing.
        return getResources() == null ? null : getResources().getStringArray(resId);
    }

    public static int[] getIntArray(int resId) {
        return getResources() == null ? null : getResources().getIntArray(resId);
    }

    public static String getString(int resId) {
        return getResources() == null ? "" : getResources().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    public static String getString3(int resId) {
        return getString(resId);
    }

    public static String format(int resId, Object... args) {
        return formatString(resId, args);
    }

    public static String getQuantityString2(int resId, int quantity) {
        return getQuantityString(resId, quantity);
    }

    public static String getQuantityString(int resId, int quantity) {
        // The quantity is passed both to pick the plural form and as its format argument, so a
        // form like "%d items" is filled in. This method reads the resources without the null
        // check used elsewhere.
        return App.Companion.getLocalizedResources().getResources().getQuantityString(resId, quantity, quantity);
    }

    public static String getFormattedString(int resId, Object... args) {
        return getResources() == null ? "" : getResources().getString(resId, args);
    }

    private static Resources getResources() {
        return App.Companion.getLocalizedResources().getResources();
    }

    public static String intToString(int number) {
        return String.valueOf(number);
    }

    public static String formatString(int resId, Object... args) {
        String string = getString(resId);
        // String.format without a locale uses the device's default locale.
        return String.format(string, args);
    }

    public static String addFirstTimePrefix(String str) {
        // The check matches the prefix anywhere in the string, not only at its start.
        if (str.contains(getString(R.string.first_time))) {
            return str;
        }
        return getString(R.string.first_time) + " " + str;
    }

    public static String removeFirstTimePrefix(String str) {
        String firstTime = getString(R.string.first_time);
        if (str.contains(firstTime)) {
            // Removes every occurrence but not the space added after it: if first_time reads "X",
            // then "X Ride" becomes " Ride".
            str = str.replace(firstTime, "");
        }
        return str;
    }

    /**
     * Checks sizes and that each element of A appears in B, without counting repeats, so
     * ["a","a","b"] and ["a","b","b"] count as the same.
     */
    public static Boolean haveSameElements(List<String> A, List<String> B) {
        if (A == null || B == null) {
            return false;
        }

        if (A.size() != B.size()) {
            return false;
        }

        for (String a : A) {
            boolean contains = false;
            for (String b : B) {
                if (a.equals(b)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return false;
            }
        }

        return true;
    }
}
