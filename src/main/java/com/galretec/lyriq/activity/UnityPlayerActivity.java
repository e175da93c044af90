package com.galretec.lyriq.activity;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * The launcher: hosts the Unity player, whose scene opens the Java screens.
 */
public class UnityPlayerActivity extends Activity {

    public static Activity instance;
    public static Activity activityInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both static fields point at the latest created instance. Nothing here clears them.
        instance = this;
        activityInstance = this;
        setContentView(new UnityPlayer(this));
    }
}
