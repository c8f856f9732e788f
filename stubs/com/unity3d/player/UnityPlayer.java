// Stand-in for Unity's player (the host engine, not served here): only the message call that the
// plugin makes. Each message goes to android.util.Log under one tag, where the start and the tests
// read what the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, gameObject + "." + methodName + "(" + message + ")");
    }
}
