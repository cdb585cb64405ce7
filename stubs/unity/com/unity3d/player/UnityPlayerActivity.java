// Stand-in for the Unity engine's activity, which the engine's own library brings in the real app.
// It is a plain Activity, so that WakeLockedActivity builds and runs without the engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
