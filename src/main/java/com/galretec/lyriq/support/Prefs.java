/*
 * Wraps the private preferences file "lyriq_prefs". getInstance builds a new wrapper on each call,
 * yet every wrapper reads and writes that same file.
 */
package com.galretec.lyriq.support;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private final SharedPreferences preferences;

    private Prefs(Context context) {
        // Uses the application context, so the wrapper holds no reference to the caller's
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences("lyriq_prefs", Context.MODE_PRIVATE);
    }

    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk later, so a later get sees the value
        // straight away.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
