/*
 * Keeps the locked package names, the password and the security answer in the default shared
 * preferences of the given context. Each getInstance call builds a new wrapper over that same
 * store, so wrappers share state only through the preferences.
 */
package com.mirevel.applocker.privacysecurity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The locked applications, the password and the security answer, kept in the default shared preferences.
 */
public class AppLockerPreference
{
    /**
     * The Settings screen's preferences use these keys, so values typed there are the ones read
     * here.
     */
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SECURITY_ANSWER = "security_answer";
    private static final String KEY_APPLICATIONS = "locked_applications";

    private final SharedPreferences prefs;

    public AppLockerPreference(Context context)
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppLockerPreference getInstance(Context context)
    {
        return new AppLockerPreference(context);
    }

    public void saveApplicationList(String[] packageNames)
    {
        // Repeated names in the array collapse to one entry, and their order is not kept. apply()
        // writes to disk in the background, but later reads see the new set at once.
        prefs.edit().putStringSet(KEY_APPLICATIONS, new HashSet<String>(Arrays.asList(packageNames))).apply();
    }

    public String[] getApplicationList()
    {
        // When nothing has been saved yet, this gives an empty array rather than null.
        return prefs.getStringSet(KEY_APPLICATIONS, new HashSet<String>()).toArray(new String[0]);
    }

    public String getPassword()
    {
        return prefs.getString(KEY_PASSWORD, "");
    }

    public boolean checkSecurityAnswer(String answer)
    {
        // answer must not be null. With no stored answer, it is compared with the default "".
        return answer.equals(prefs.getString(KEY_SECURITY_ANSWER, ""));
    }
}
