// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer from the Unity export's
// classes.jar), which is not rebuilt here: a blank view, and a message call that only logs.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs, whereas Unity delivers the message to the named game object.
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
