/*
 * Drives DetectorService under Robolectric. Each step replaces the shadow activity manager's task
 * list, advances the main looper by one poll interval, and reads the next activity the application
 * started. The single test walks one locked package through four stages: being locked, being
 * passed by the lock screen's broadcast, staying open across its own activities and the lock
 * screen, and being locked again after another package has been in front.
 */
package com.mirevel.applocker.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DetectorServiceTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Returns null when the poll opened nothing.
     */
    private Intent bringToFront(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Advancing one second runs the poll that falls due in that time, so the new top activity
        // is seen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(application).getNextStartedActivity();
    }

    @Test
    public void lockScreenOpensForALockedAppUntilItIsPassedAndAgainAfterAnotherApp() {
        AppLockerPreference.getInstance(application).saveApplicationList(new String[] {"com.example.bank"});
        // Creating the service registers the pass receiver and posts the first poll; the locked
        // list must be saved before any poll reads it.
        Robolectric.buildService(DetectorService.class).create();

        assertNull(bringToFront("com.example.news", "com.example.news.Main"));
        Intent lock = bringToFront("com.example.bank", "com.example.bank.Main");
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("com.example.bank", lock.getStringExtra(LockScreenActivity.BlockedPackageName));
        assertEquals("com.example.bank.Main", lock.getStringExtra(LockScreenActivity.BlockedActivityName));

        // Stands in for the lock screen reporting a correct PIN for this package.
        application.sendBroadcast(new Intent(LockScreenActivity.ACTION_APPLICATION_PASSED)
                .putExtra(LockScreenActivity.EXTRA_PACKAGE_NAME, "com.example.bank"));
        // The lock screen in front is skipped, so the pass survives.
        assertNull(bringToFront(application.getPackageName(), LockScreenActivity.class.getName()));
        assertNull(bringToFront("com.example.bank", "com.example.bank.Main"));
        // Only the package is compared, so another activity of the passed package opens no lock.
        assertNull(bringToFront("com.example.bank", "com.example.bank.Details"));

        // A different package in front clears the pass, so bank is locked again on its next
        // appearance.
        assertNull(bringToFront("com.example.news", "com.example.news.Main"));
        assertEquals(LockScreenActivity.class.getName(),
                bringToFront("com.example.bank", "com.example.bank.Main").getComponent().getClassName());
    }
}
