/*
 * Checks that the manifest launches WakeLockedActivity, and that through setup, pause and resume
 * the activity holds a full wake lock only while it is resumed.
 */
package com.soldarex.solutions.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WakeLockedActivityTest {
    @Test
    public void launcherKeepsTheScreenOnOnlyWhileInFront() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WakeLockedActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<WakeLockedActivity> controller =
                Robolectric.buildActivity(WakeLockedActivity.class, launch).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // WakeLock has no getter for its flags, so the field is read by reflection.
        assertEquals(PowerManager.FULL_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        // The same lock object must be held again, so the activity reacquires the lock it made
        // rather than making a new one.
        assertTrue(lock.isHeld());
    }
}
