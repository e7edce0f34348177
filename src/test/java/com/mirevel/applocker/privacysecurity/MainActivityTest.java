/*
 * Runs MainActivity with its embedded tab activities. It uses a fake package manager holding five
 * apps, four with a launcher activity, and an AsyncTask executor that runs only when told. Each
 * start builds a fresh MainActivity, takes the Applications tab's activity, and drains the
 * executor and the main looper so the app list is loaded. The tests cover order and checked state,
 * the bulk buttons, search, back, the settings fields, and whether the detector service is started
 * once a password exists.
 */
package com.mirevel.applocker.privacysecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Background loading waits here until runAll, so nothing loads before the list activity is
     * fetched.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void installApps() {
        // Routes every AsyncTask to the paused executor, since it was set before any activity
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        installApp("com.android.vending", "Play Store", true);
        installApp("com.android.settings", "Settings", true);
        installApp("com.example.zebra", "Zebra", true);
        installApp("com.example.alpha", "alpha", true);
        // Installed with no launcher activity, yet it still appears in the list, first among the
        // three packages the default button saves.
        installApp("com.android.packageinstaller", "Package installer", false);
    }

    private void installApp(String packageName, String label, boolean launcher) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        shadowOf(context.getPackageManager()).installPackage(info);
        // Apps without a launcher stop after the package is installed.
        if (!launcher)
            return;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = application;
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        // A MAIN/LAUNCHER filter makes the activity show up in launcher queries.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager())
                .addIntentFilterForActivity(new ComponentName(packageName, activity.name), filter);
    }

    private MainActivity main;

    private ApplicationListActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab tag is the id the local activity manager keeps the embedded list activity under.
        ApplicationListActivity list = (ApplicationListActivity) main.getLocalActivityManager().getActivity("Applications");
        executor.runAll();
        // The looper is idled after the executor so the task's main-thread result step runs before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private View row(ApplicationListActivity list, int position) {
        ListView listView = list.findViewById(R.id.app_list);
        // Builds a fresh row view straight from the adapter, so the checked and icon state come
        // from the adapter's data for that position.
        return listView.getAdapter().getView(position, null, listView);
    }

    private List<String> labels(ApplicationListActivity list) {
        List<String> labels = new ArrayList<>();
        for (ApplicationListActivity.AppItem item : list.Applications)
            labels.add(item.Label);
        return labels;
    }

    private HashSet<String> saved() {
        // Reads the saved set back through a new wrapper, as the service would.
        return new HashSet<>(Arrays.asList(AppLockerPreference.getInstance(context).getApplicationList()));
    }

    @Test
    public void startShowsTheAppListInTheFirstTabWithoutTheDetectorWhileNoPasswordIsSet() {
        ApplicationListActivity list = start();
        assertSame(main, list.getParent());
        // No password is stored yet, so no service is started.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void appListHasTheImportantAppsFirstThenByLabelWithSavedOnesChecked() {
        AppLockerPreference.getInstance(context).saveApplicationList(new String[] {"com.example.zebra"});
        ApplicationListActivity list = start();
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        // The three default-locked packages come first, then the rest by label. Uppercase comes
        // before lowercase, so Zebra precedes alpha. Security is listed without being installed
        // here.
        assertEquals(Arrays.asList("Package installer", "Play Store", "Settings", "Security", "Zebra", "alpha"), labels(list));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.important_icon).getVisibility());
        // Row 1, Play Store, shows the important icon; row 4, Zebra, does not.
        assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.important_icon).getVisibility());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.checkbox)).isChecked());
        // Only the saved package, Zebra at row 4, starts checked.
        assertTrue(((CheckBox) row(list, 4).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void checkboxLocksAnAppAndTheNextStartShowsIt() {
        ((CheckBox) row(start(), 5).findViewById(R.id.checkbox)).performClick();
        // Row 5 is alpha; clicking its checkbox saves exactly that package.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha")), saved());
        // A new start reads the saved set back and marks alpha included.
        assertTrue(start().Applications.get(5).Included);
    }

    @Test
    public void blockAllAllowAllAndDefaultAreSaved() {
        ApplicationListActivity list = start();
        list.findViewById(R.id.block_all_button).performClick();
        // Block all saves every one of the six listed packages.
        assertEquals(6, saved().size());
        list.findViewById(R.id.allow_all_button).performClick();
        assertEquals(0, saved().size());
        list.findViewById(R.id.default_button).performClick();
        // Default saves just the three packages listed first.
        assertEquals(new HashSet<>(Arrays.asList("com.android.packageinstaller", "com.android.vending",
                "com.android.settings")), saved());
    }

    @Test
    public void searchKeepsTheLabelsThatStartWithTheTextIgnoringCase() {
        ApplicationListActivity list = start();
        ((EditText) list.findViewById(R.id.textSearch)).setText("AL");
        // Typing "AL" keeps only labels that start with it regardless of case, which here is alpha
        // alone.
        ListView listView = list.findViewById(R.id.app_list);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("alpha", ((ApplicationListActivity.AppItem) listView.getAdapter().getItem(0)).Label);
    }

    @Test
    public void backOnTheAppListClosesTheTabActivity() {
        // Back on the embedded list finishes the hosting MainActivity.
        start().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void passwordAndAnswerFromSettingsAreReadAndStartTheDetectorNextTime() {
        start();
        main.getTabHost().setCurrentTab(1);
        // Switching to tab 1 launches the settings activity, so it can be fetched by its tag.
        SettingsActivity settings = (SettingsActivity) main.getLocalActivityManager().getActivity("Settings");
        EditTextPreference password = (EditTextPreference) settings.findPreference("password");
        // The password field takes numeric password input.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                password.getEditText().getInputType());
        // setText persists the value into the default preferences, where AppLockerPreference reads
        // it back.
        password.setText("2580");
        ((EditTextPreference) settings.findPreference(AppLockerPreference.KEY_SECURITY_ANSWER)).setText("blue");
        assertEquals("2580", AppLockerPreference.getInstance(context).getPassword());
        assertTrue(AppLockerPreference.getInstance(context).checkSecurityAnswer("blue"));
        assertFalse(AppLockerPreference.getInstance(context).checkSecurityAnswer("red"));
        // With a password now stored, a new start launches DetectorService.
        start();
        assertEquals(DetectorService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
