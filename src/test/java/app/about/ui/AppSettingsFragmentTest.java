/*
 * Robolectric tests that drive AppSettingsFragment's preferences inside a SettingsActivity taken
 * through its full lifecycle. They check the values written to the "SIM-BLOCKER-FILTER"
 * preferences, the summaries shown, the dialogs opened, the activities started and the
 * notification posted. latestDialog idles the main looper first, so a dialog shown from posted
 * work has appeared before it is read.
 */
package app.about.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.CheckBox;

import app.setup.ProtectedAppsIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import it.beltanex.simblocker.R;

/**
 * The settings: each preference stores the app's own key, and the dialogs it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsFragmentTest {
    private Application context;
    private SharedPreferences prefs;
    private SettingsActivity activity;
    private AppSettingsFragment settings;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is looked up in android.R.id.content through the framework FragmentManager,
        // not the AndroidX one.
        settings = (AppSettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private AlertDialog latestDialog() {
        // Runs the pending main-looper tasks so that ShadowDialog sees the newest dialog.
        shadowOf(activity.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void languageAndDarkModeAreStoredAndTheDialogEndsWithResult11() {
        assertEquals("English", settings.languagePreference.getSummary());
        // The list value "0" must be stored as the int 0. The default of 2 in the read would show
        // if nothing were written.
        settings.darkUiPreference.setValue("0");
        assertEquals(0, prefs.getInt("SETTINGS-APP-DARKUI", 2));
        assertEquals("Dark", settings.darkUiPreference.getSummary());

        // Choosing a language stores its code and opens a dialog. Accepting the dialog finishes
        // the activity with result code 11.
        settings.languagePreference.setValue("de");
        assertEquals("de", prefs.getString("SETTINGS-APP-LANGUAGE", null));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled again so the work posted by the click runs before the result is
        // checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startPageAskBlacklistAndOneSecondRingingAreStored() {
        // The string "3" is stored as the int 3, and the summary becomes "Tasks".
        settings.startPagePreference.setValue("3");
        assertEquals(3, prefs.getInt("SETTINGS_STARTPAGE", 0));
        assertEquals("Tasks", settings.startPagePreference.getSummary());

        // The option is checked by default. Unchecking it must write false, since the read's
        // default of true would hide a missing write.
        assertTrue(settings.askBlacklistPreference.isChecked());
        settings.askBlacklistPreference.setChecked(false);
        assertFalse(prefs.getBoolean("SETTINGS_CALL_ADDBLACKLISTDIALOG", true));

        // Turning this option on stores true and opens a dialog titled "Warning".
        settings.prevent1SecRingingPreference.setChecked(true);
        assertTrue(prefs.getBoolean("SETTINGS_CALL_PREVENT1SECRINGING", false));
        assertEquals("Warning", shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void fixedNotificationAsksForBatteryAndProtectedAppsThenPostsTheNotification() {
        // Registers an activity for the third protected-apps intent, so that the package manager
        // resolves it.
        Intent protectedApps = ProtectedAppsIntents.INTENTS.get(2);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = protectedApps.getComponent().getPackageName();
        info.activityInfo.name = protectedApps.getComponent().getClassName();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(protectedApps, info);

        // Enabling the fixed notification stores the flag and first starts the
        // battery-optimization request.
        settings.notificationPreference.setChecked(true);
        assertTrue(prefs.getBoolean("SETTINGS-APP-FIXED-NOTIFICATION", false));
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).getNextStartedActivity().getAction());
        AlertDialog dialog = latestDialog();
        ((CheckBox) dialog.findViewById(R.id.settings_ignorebatterycheckbox)).setChecked(true);
        assertTrue(context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE).getBoolean("skipProtectedAppCheck", false));
        // Accepting the dialog then starts the registered protected-apps activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(protectedApps.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Notification 1012 is posted while the option is on and cancelled when it is turned off.
        assertTrue(shadowOf(manager).getNotification(1012) != null);
        settings.notificationPreference.setChecked(false);
        assertEquals(null, shadowOf(manager).getNotification(1012));
    }
}
