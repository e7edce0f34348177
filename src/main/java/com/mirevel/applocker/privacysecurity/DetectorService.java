/*
 * Polls the top running task once a second on the main thread. When that task's top activity class
 * changes, it checks the package against the locked list and starts LockScreenActivity in a new
 * task. A broadcast from the lock screen records the package that was just unlocked. That package
 * stays exempt until an activity of another package comes to the front. Polling and the receiver
 * start in onCreate and are torn down in onDestroy; binding returns null.
 */
package com.mirevel.applocker.privacysecurity;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

/**
 * Watches the activity in front and opens the lock screen when a locked application comes to the front.
 */
public class DetectorService extends Service implements ActivityStartingListener
{
    private static final long POLL_INTERVAL = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last top activity class seen, so the same activity is reported only once while it stays in
     * front.
     */
    private String frontActivity;
    /**
     * Package the lock screen last reported as passed, or null once another package has been in
     * front.
     */
    private String passedPackage;

    private final Runnable poll = new Runnable()
    {
        public void run()
        {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                if (!top.getClassName().equals(frontActivity)) {
                    frontActivity = top.getClassName();
                    onActivityStarting(top.getClassName(), top.getPackageName());
                }
            }
            // The runnable reposts itself after each run, so polling goes on until onDestroy
            // removes it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    private final BroadcastReceiver passedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            passedPackage = intent.getStringExtra(LockScreenActivity.EXTRA_PACKAGE_NAME);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();
        registerReceiver(passedReceiver, new IntentFilter(LockScreenActivity.ACTION_APPLICATION_PASSED));
        handler.post(poll);
    }

    public void onActivityStarting(String taskName, String packageName)
    {
        // The lock screen coming to the front is ignored, so it neither reopens itself nor clears
        // the pass.
        if (LockScreenActivity.class.getName().equals(taskName))
            return;
        // Any other package ends the pass. For example, with the pass on bank, bank.Details keeps
        // it, while news.Main clears it and bank is locked again afterwards.
        if (!packageName.equals(passedPackage))
            passedPackage = null;
        if (passedPackage == null
                && Arrays.asList(AppLockerPreference.getInstance(this).getApplicationList()).contains(packageName)) {
            // A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start an
            // activity from it.
            startActivity(new Intent(this, LockScreenActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(LockScreenActivity.BlockedPackageName, packageName)
                    .putExtra(LockScreenActivity.BlockedActivityName, taskName));
        }
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(poll);
        unregisterReceiver(passedReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
