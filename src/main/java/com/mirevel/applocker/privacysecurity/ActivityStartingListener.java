package com.mirevel.applocker.privacysecurity;

/**
 * Listener notified when an activity is starting.
 */
public interface ActivityStartingListener {
    void onActivityStarting(String taskName, String packageName);
}
