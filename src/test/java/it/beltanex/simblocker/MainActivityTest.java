/*
 * Checks MainActivity's start-up: which page it shows and what it asks for, as driven by the
 * shared preferences file. It also covers the intent extras that choose a page or turn off the
 * fixed notification, drawer navigation with the list entries each page shows, and the restart
 * after SettingsActivity returns. Each test builds new activities on the same Robolectric
 * application, so preferences and stores written earlier in a test are seen by later starts. The
 * helper page idles the main looper before looking up the current fragment.
 */
package it.beltanex.simblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.about.ui.SettingsActivity;
import app.database.BlacklistStore;
import app.database.WhitelistDb;
import app.model.ContactEntry;
import app.model.NumberEntry;
import app.ui.blockedcalls.BlockedCallsFragment;
import app.ui.lists.NumberListFragment;
import app.ui.statistics.StatisticsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testutil.FakeContactsProvider;

/**
 * The start: the start page, the intents that open a page, the navigation and the settings' restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The same preferences file the activity reads. Tests write it with commit, so the values
        // are stored before the next start reads them.
        prefs = context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
    }

    /**
     * Pending fragment transactions are committed on the main looper. Idling it first makes the
     * lookup return the page the last navigation chose, not the one before it.
     */
    static Fragment page(MainActivity activity) {
        shadowOf(activity.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private MainActivity start(Intent intent) {
        // setup runs the lifecycle through create, start, resume and visible, so the first page is
        // already placed when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startPageAndFirstStartFollowTheSettings() {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        assertTrue(page(activity) instanceof StatisticsFragment);
        // The first start records 1 under DualSimModeByIntro.
        assertEquals(1, prefs.getInt("DualSimModeByIntro", 0));
        java.util.List<String> asked = new java.util.ArrayList<>();
        // Drains every activity this one started, in start order: first the permission request,
        // then the role request.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked.add(i.getAction());
        }
        assertEquals(java.util.Arrays.asList("android.content.pm.action.REQUEST_PERMISSIONS",
                "android.app.role.action.REQUEST_ROLE"), asked);

        // Start page 2 selects the blocked-calls page, language "de" sets the locale, and dark UI
        // 1 maps to MODE_NIGHT_NO.
        prefs.edit().putInt("SETTINGS_STARTPAGE", 2).putString("SETTINGS-APP-LANGUAGE", "de").putInt("SETTINGS-APP-DARKUI", 1).commit();
        activity = start(new Intent(context, MainActivity.class));
        assertTrue(page(activity) instanceof BlockedCallsFragment);
        // The first start's saved values persist in the same preferences, so the second start
        // queues no requests.
        assertEquals("asks only once", null, shadowOf(activity).getNextStartedActivity());
        assertEquals("de", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The night mode is a process-wide static in AppCompatDelegate, so it outlasts the
        // activity that set it.
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void notificationExtrasOpenBlockedCallsOrSwitchTheFixedNotificationOff() {
        // The extra is a string; its presence opens the blocked-calls page instead of the default
        // home page.
        MainActivity activity = start(new Intent(context, MainActivity.class).putExtra("notificationsimid", "2"));
        assertTrue(page(activity) instanceof BlockedCallsFragment);

        prefs.edit().putBoolean("SETTINGS-APP-FIXED-NOTIFICATION", true).commit();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Posted under id 1012 so that cancelling it can be seen at the check below.
        manager.notify(1012, new android.app.Notification());
        activity = start(new Intent(context, MainActivity.class).putExtra("backgroundnotificationclose", "true"));
        // The string extra "true" clears the fixed-notification setting and cancels the posted
        // notification, and the page falls back to home.
        assertFalse(prefs.getBoolean("SETTINGS-APP-FIXED-NOTIFICATION", true));
        assertEquals(0, shadowOf(manager).size());
        assertTrue(page(activity) instanceof StatisticsFragment);
    }

    @Test
    public void navigationShowsEachPageAndListsTheirEntries() {
        FakeContactsProvider.install().add(9, "Bob", "0301234");
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        blacklist.addEntry(new NumberEntry("Spam", "0301111", false));
        // Only contact id 9 is stored. The list shows the name looked up from the fake contacts
        // provider, while number entries show name and number on two lines.
        blacklist.addEntry(new ContactEntry(9, false));
        ((WhitelistDb) new WhitelistDb(context).open()).insertEntry(new NumberEntry("Mum", "0302222", true));
        MainActivity activity = start(new Intent(context, MainActivity.class));

        activity.selectMenuItem(R.id.navigation_blacklist);
        ListView list = page(activity).getView().findViewById(R.id.numberlist_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Spam\n0301111", list.getAdapter().getItem(0));
        assertEquals("Bob", list.getAdapter().getItem(1));
        assertEquals("Blacklist", activity.getTitle());

        // Goes through the drawer menu's own action path rather than selectMenuItem; it returns
        // true when the item is handled.
        assertTrue(activity.navigationView.getMenu().performIdentifierAction(R.id.navigation_whitelist, 0));
        list = page(activity).getView().findViewById(R.id.numberlist_list);
        assertTrue(page(activity) instanceof NumberListFragment);
        assertEquals("Mum\n0302222", list.getAdapter().getItem(0));

        activity.selectMenuItem(R.id.navigation_home);
        assertTrue(page(activity) instanceof StatisticsFragment);
    }

    @Test
    public void settingsOpenForResultAndResult11RestartsTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        MainActivity activity = controller.get();
        activity.selectMenuItem(R.id.navigation_blacklist);
        // the drawer's "Settings" entry, tapped as a user does
        java.util.ArrayList<android.view.View> entries = new java.util.ArrayList<>();
        activity.navigationView.findViewsWithText(entries, "Settings", android.view.View.FIND_VIEWS_WITH_TEXT);
        // The text view holding "Settings" is not the clickable part; its parent row takes the
        // tap.
        assertTrue(((android.view.View) entries.get(0).getParent()).performClick());
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());

        // RESULT_OK leaves the same instance in place.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(controller.get() == activity);
        // the restarted page keeps its title and drawer entry, in the language chosen
        prefs.edit().putString("SETTINGS-APP-LANGUAGE", "de").commit();
        // Result code 11 recreates the activity. The language is saved just before, so the new
        // instance reads "de".
        shadowOf(activity).receiveResult(settings, 11, null);
        // The recreation is posted to the main looper, so it has to run before the controller
        // holds the new instance.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse("recreated", controller.get() == activity);
        assertEquals("Sperrliste", controller.get().getTitle());
        // The new instance shows the German blacklist title and keeps the blacklist entry checked
        // in the drawer.
        assertEquals(R.id.navigation_blacklist, controller.get().navigationView.getCheckedItem().getItemId());
    }
}
