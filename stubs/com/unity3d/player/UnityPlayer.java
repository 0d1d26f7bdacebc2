// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): it keeps the current activity
// and logs each message the plug-in sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("UnityPlayer", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    }
}
