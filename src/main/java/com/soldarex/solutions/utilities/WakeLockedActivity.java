/*
 * Keeps the screen on while this Unity player activity is in the foreground: onCreate builds one
 * full wake lock, onResume acquires it and onPause releases it, pairing each acquire with a
 * release.
 */
package com.soldarex.solutions.utilities;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayerActivity;

public class WakeLockedActivity extends UnityPlayerActivity {

    private PowerManager.WakeLock _wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        _wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "WakeLockedActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        _wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acquired with no timeout, so it stays held until the release in onPause.
        _wakeLock.acquire();
    }
}
