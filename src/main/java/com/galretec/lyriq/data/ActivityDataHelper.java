/*
 * Keeps a reference to the activity it was built with, in a package-visible field.
 */
package com.galretec.lyriq.data;

import android.app.Activity;

public class ActivityDataHelper {
    Activity activity;

    public ActivityDataHelper(Activity activity) {
        this.activity = activity;
    }
}
