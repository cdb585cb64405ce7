// Stand-in for the Unity engine's activity, which the engine's own library brings in the real app.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here, unlike Unity's activity, which creates and shows the engine's player.
 */
public class UnityPlayerActivity extends Activity {
}
