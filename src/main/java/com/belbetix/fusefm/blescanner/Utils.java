package com.belbetix.fusefm.blescanner;

import android.content.Context;

import com.belbetix.fusefm.MainActivity;

/**
 * String preferences in the "Login" file, and the maker's auto-start screen.
 */
public class Utils {
    /**
     * This is the same "Login" file the other screens use, so its keys share one namespace,
     * shop_id among them.
     */
    public static String getStringFromPref(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * apply writes to disk in the background, but a read straight afterwards already sees the new
     * value.
     */
    public static void setStringToPref(Context context, String key, String value) {
        context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * The context is MainActivity, whose checkAutoStartUpApp opens the maker's screen.
     */
    public static void startPowerSaverIntent(Context context) {
        ((MainActivity) context).checkAutoStartUpApp();
    }
}
