package com.soldarex.assist;

import android.app.Activity;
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

/**
 * The app's start, with Robolectric as Android: run it with mvn -q test -Dtest=AppExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        report("started", controller.get());
        controller.pause();
        report("paused", controller.get());
        controller.resume();
        report("resumed", controller.get());
    }

    private static void report(String step, Activity activity) {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        System.out.println(step + ": " + activity.getClass().getName()
                + ", screen kept on: " + (lock != null && lock.isHeld()));
    }
}
