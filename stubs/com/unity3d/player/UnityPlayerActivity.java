// Stand-in for Unity's UnityPlayerActivity (the engine is not rebuilt here): a plain FrameLayout
// content where the game would render, and the current activity for UnityPlayer.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        UnityPlayer.currentActivity = this;
    }
}
