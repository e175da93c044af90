/*
 * Static screen helpers: init locks the activity to portrait, and the font methods set the bundled
 * Roboto Medium typeface on a text view or button.
 */
package com.galretec.lyriq.support.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

/**
 * The window setup each screen runs before super.onCreate, and the app font.
 */
public class ActivityInitializer {

    public static void init(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Buttons get only the font, as they are TextViews.
     */
    public static void styleButton(Context context, Button button) {
        applyFont(context, button);
    }

    public static void applyFont(Context context, TextView textView) {
        // Loads a new Typeface from the assets on each call.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto_medium.ttf"));
    }
}
