package com.root.bridge;

import android.app.Activity;

/**
 * The bridge the Unity scene calls into: it reaches the Java screen that is open through here.
 */
public class AndroidPluginClass {
    /**
     * A static reference; it holds the activity until it is replaced.
     */
    public static Activity currentActivity;
}
