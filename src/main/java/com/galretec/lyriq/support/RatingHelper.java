package com.galretec.lyriq.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RatingHelper {

    /**
     * Opens this app's store page, in the web when no store app answers.
     */
    public static void rate(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // If no store app handles market: links, the web store page is opened instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
