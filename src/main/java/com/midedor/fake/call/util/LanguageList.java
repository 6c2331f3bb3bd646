/*
 * Maps a language choice index to a display name and a Locale, with both arrays in the same order;
 * index 0 resolves to the device's current system locale instead of a fixed one.
 */
package com.midedor.fake.call.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.midedor.fake.call.R;

import java.util.Locale;

/**
 * The languages the settings offer. Index 0 follows the device; the others are fixed.
 */
public class LanguageList {

    private static final Locale[] locales = {
            null,
            Locale.ENGLISH,
            Locale.SIMPLIFIED_CHINESE,
            Locale.TRADITIONAL_CHINESE,
    };

    private static final int[] names = {
            R.string.language_device,
            R.string.language_english,
            R.string.language_chinese_simplified,
            R.string.language_chinese_traditional,
    };

    public static String[] getLanguageNames(Context context) {
        String[] languageNames = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            languageNames[i] = context.getString(names[i]);
        }
        return languageNames;
    }

    /**
     * Any index other than 0 reads the fixed table, so an index above 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Locale getLocale(Context context, int index) {
        if (index == 0) {
            // The system's configuration, not the app's, which the chosen language overrides.
            Configuration config = Resources.getSystem().getConfiguration();
            // From Android 7.0 the configuration holds a locale list whose first entry is the
            // preferred one; earlier versions have only the single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return config.getLocales().get(0);
            }
            return config.locale;
        }
        return locales[index];
    }
}
