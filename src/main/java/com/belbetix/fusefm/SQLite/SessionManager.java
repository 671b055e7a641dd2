/*
 * Keeps the logged-in flag in its own preferences file; setLogin writes through apply, and
 * isLoggedIn reads false until something sets it.
 */
package com.belbetix.fusefm.SQLite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in flag, kept in its own preferences file.
 */
public class SessionManager {
    private static final String PREF_NAME = "RiversideRadioSession";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        // false when the flag has never been written.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
