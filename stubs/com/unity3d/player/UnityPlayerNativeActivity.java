package com.unity3d.player;

/** Stand-in for the Unity engine's native player activity. */
public class UnityPlayerNativeActivity extends UnityPlayerActivity {
}
