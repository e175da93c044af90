/*
 * One test resolves the package's launch intent, checks that it targets UnityPlayerActivity, and
 * builds that activity from it. It then expects both static fields of the activity to hold the new
 * instance and its content to start with a UnityPlayer view.
 */
package com.galretec.lyriq.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.galretec.lyriq.AppTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher opens the Unity activity, which the other screens reach through its statics.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensUnityActivityAndSetsItsStatics() {
        // The launch intent comes from the package manager, so it reflects the manifest's launcher
        // entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launch.getComponent().getClassName());
        UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        // Both statics must point to this exact instance, the reference other screens read.
        assertSame(unity, UnityPlayerActivity.instance);
        assertSame(unity, UnityPlayerActivity.activityInstance);
        ViewGroup content = unity.findViewById(android.R.id.content);
        // The first child of the content view must be the Unity player view itself.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
    }
}
