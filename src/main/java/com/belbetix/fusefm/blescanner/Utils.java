package com.belbetix.fusefm.blescanner;

import android.content.Context;

// PLACEHOLDER (beacon work replaces it)
public class Utils {
    public static String getStringFromPref(Context context, String key, String defaultValue) {
        return defaultValue;
    }

    public static void setStringToPref(Context context, String key, String value) {
    }

    public static void startPowerSaverIntent(Context context) {
    }
}
