/*
 * Saves the chosen theme id through Prefs under "pref_key_selected_theme", the key any reader must
 * use.
 */
package com.galretec.lyriq.model;

import android.content.Context;

import com.galretec.lyriq.support.Prefs;

public class ThemeStore {

    public static void saveSelectedTheme(String themeId, Context context) {
        Prefs.getInstance(context).putString("pref_key_selected_theme", themeId);
    }
}
