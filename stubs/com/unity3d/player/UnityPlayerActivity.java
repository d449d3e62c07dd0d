package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Unity engine's player activity: it makes itself UnityPlayer.currentActivity. */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
