/*
 * Checks the lock screen's PIN pad and password recovery against password 2580 and answer blue,
 * stored before each test. Digits are typed by clicking the number buttons. A four-digit entry
 * either broadcasts the pass for the blocked package and finishes, or shows a toast and clears the
 * field. Back sends the user home. Recovery is offered only when the blocked package is this app,
 * and its dialog shows the password only for the right answer.
 */
package com.mirevel.applocker.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    /**
     * Index i holds the button for digit i, so type maps '5' - '0' = 5 to number_button_5.
     */
    private static final int[] DIGITS = {R.id.number_button_0, R.id.number_button_1, R.id.number_button_2,
            R.id.number_button_3, R.id.number_button_4, R.id.number_button_5, R.id.number_button_6,
            R.id.number_button_7, R.id.number_button_8, R.id.number_button_9};

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setPassword() {
        // The literal "password" equals AppLockerPreference.KEY_PASSWORD. commit() writes
        // synchronously, so the activity built next reads both values.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("password", "2580").putString(AppLockerPreference.KEY_SECURITY_ANSWER, "blue").commit();
    }

    /**
     * setup() runs the activity through create, start and resume, with the blocked package as its
     * only extra.
     */
    private LockScreenActivity lock(String packageName) {
        return Robolectric.buildActivity(LockScreenActivity.class,
                new Intent(application, LockScreenActivity.class)
                        .putExtra(LockScreenActivity.BlockedPackageName, packageName)).setup().get();
    }

    private void type(LockScreenActivity activity, String pin) {
        for (char digit : pin.toCharArray())
            activity.findViewById(DIGITS[digit - '0']).performClick();
    }

    @Test
    public void rightPinPassesTheAppWrongPinClearsAndBackGoesHome() {
        LockScreenActivity activity = lock("com.example.bank");
        // A lock screen for another app hides the forgot-password link.
        assertEquals(View.GONE, activity.findViewById(R.id.textViewForgetPWD).getVisibility());
        type(activity, "259");
        assertEquals("259", ((TextView) activity.findViewById(R.id.password_field)).getText().toString());
        // The fourth digit makes 2591, which is checked, rejected with a toast and then cleared,
        // while three digits were only shown.
        type(activity, "1");
        assertEquals("Incorrect password, Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.password_field)).getText().toString());
        assertFalse(activity.isFinishing());

        type(activity, "2580");
        // The pass is the first broadcast the application sent in this test.
        Intent passed = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals(LockScreenActivity.ACTION_APPLICATION_PASSED, passed.getAction());
        assertEquals("com.example.bank", passed.getStringExtra(LockScreenActivity.EXTRA_PACKAGE_NAME));
        assertTrue(activity.isFinishing());

        activity = lock("com.example.bank");
        activity.onBackPressed();
        // Back starts an intent in the home category and finishes the lock screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    private AlertDialog recoverDialog(LockScreenActivity activity) {
        // Clicking the forgot-password link opens the recovery dialog.
        activity.findViewById(R.id.textViewForgetPWD).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Recover Password", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private String alertAfterOk(LockScreenActivity activity, String answer) {
        AlertDialog dialog = recoverDialog(activity);
        ((EditText) dialog.findViewById(R.id.editTextANS)).setText(answer);
        dialog.findViewById(R.id.button_ok).performClick();
        // Runs what the OK click posted to the main looper, so the result alert exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void forgotPasswordOnThisAppShowsThePasswordForTheRightAnswerOnly() {
        // Locking this app's own package is what makes the forgot-password link visible.
        LockScreenActivity activity = lock(application.getPackageName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewForgetPWD).getVisibility());
        AlertDialog dialog = recoverDialog(activity);
        EditText answer = dialog.findViewById(R.id.editTextANS);
        Button ok = dialog.findViewById(R.id.button_ok);
        // OK starts disabled on an empty answer; "bl" enables it and "b" disables it again.
        assertFalse(ok.isEnabled());
        answer.setText("bl");
        assertTrue(ok.isEnabled());
        answer.setText("b");
        assertFalse(ok.isEnabled());
        dialog.findViewById(R.id.button_Cancel).performClick();
        // Cancel dismisses the dialog without any result alert.
        assertFalse(dialog.isShowing());

        // The right answer reveals the stored PIN; a wrong one gets the mismatch message instead.
        assertEquals("Your password is 2580", alertAfterOk(activity, "blue"));
        assertEquals("Your answer is not match, please try again.", alertAfterOk(activity, "red"));
    }
}
