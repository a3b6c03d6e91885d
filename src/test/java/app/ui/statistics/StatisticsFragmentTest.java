/*
 * Checks the home page by running MainActivity under Robolectric. Each test first fills what the
 * page reads: blacklist entries and logged blocked calls, or a fake call log. It then builds the
 * activity, takes the StatisticsFragment from the main container and checks its counter texts, its
 * pie-chart arrays and the pages the counters open. setUp shifts the JVM default time zone so that
 * local time is noon, and tearDown puts back the saved zone, so the shift is undone after each
 * test.
 */
package app.ui.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.ToggleButton;

import app.database.BlacklistStore;
import app.model.NumberEntry;
import app.ui.blockedcalls.BlockedCallsFragment;
import app.ui.lists.NumberListFragment;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import shared.util.block.filter.rules.BlockerUtils;
import testutil.FakeCallLogProvider;
import testutil.Leaks;

/**
 * The home page: the counters and their pages, and the call-log pie chart per period. The periods
 * are taken from the JVM's clock, which Robolectric's does not reach: the test's time zone puts now
 * at noon.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
    /**
     * The default zone as it was before the test, kept so tearDown can restore it for the tests
     * that run later in the same JVM.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // The offset is noon (43_200_000 ms) minus the milliseconds since UTC midnight. At 09:00
        // UTC (32_400_000) the offset is 10_800_000, so local time is 12:00. After noon UTC the
        // offset turns negative and still lands on 12:00. With now at noon, calls one or two
        // seconds old stay inside today instead of crossing midnight.
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000 - System.currentTimeMillis() % 86_400_000), "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void countersCountTheListsAndThePeriodsBlockedCallsAndLeadToTheirPages() {
        Application context = RuntimeEnvironment.getApplication();
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        blacklist.addEntry(new NumberEntry("a", "0301", false));
        blacklist.addEntry(new NumberEntry("b", "0302", false));
        BlockerUtils.logBlockedCall(context, 0, 1, "0303", "Slot1");
        BlockerUtils.logBlockedCall(context, 0, 2, "0303", "Slot1");
        BlockerUtils.logBlockedCall(context, 0, 2, "0303", "Slot1");
        // Counted before the activity exists, so the later comparison sees only the NumberListDB
        // stores the page left open.
        int lists = Leaks.openDatabases("NumberListDB");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        StatisticsFragment home = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Advances the main looper by a second, so work posted to it, including work delayed by up
        // to that long, runs before the button texts are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two blacklist entries, no whitelist entries, and three logBlockedCall records give the
        // three counters.
        assertEquals("2", home.blacklistedButton.getText().toString());
        assertEquals("0", home.whitelistedButton.getText().toString());
        assertEquals("3", home.blockedCallsButton.getText().toString());
        // the counted stores are closed, and the page's own store goes with its view
        assertEquals(lists, Leaks.openDatabases("NumberListDB"));

        home.blacklistedButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NumberListFragment);
        // Moving to another page must have closed the database held by the page's stats loader.
        assertFalse(home.statsLoader.db.isOpen());
        activity.selectMenuItem(R.id.navigation_home);
        shadowOf(activity.getMainLooper()).idle();
        // Coming back home puts a new fragment in the container, so the earlier reference is
        // replaced before its button is clicked.
        home = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        home.blockedCallsButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof BlockedCallsFragment);
    }

    @Test
    public void pieChartCountsIncomingOutgoingAndMissedCallsOfThePeriod() {
        Application context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        long day = 24L * 3600 * 1000;
        FakeCallLogProvider.install()
                .add("1", null, now - 1000, CallLog.Calls.INCOMING_TYPE)
                .add("2", null, now - 2000, CallLog.Calls.MISSED_TYPE)
                .add("3", null, now - 3 * day, CallLog.Calls.OUTGOING_TYPE)
                .add("4", null, now - 3 * day, CallLog.Calls.OUTGOING_TYPE)
                .add("5", null, now - 20 * day, CallLog.Calls.MISSED_TYPE);
        shadowOf(context).grantPermissions(Manifest.permission.READ_CALL_LOG);
        int cursors = Leaks.openCursors();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        StatisticsFragment home = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Slices are ordered incoming, outgoing, missed. The default period reaches back past the
        // three-day-old calls but not the twenty-day-old one: one incoming, two outgoing, one
        // missed.
        assertArrayEquals(new int[]{1, 2, 1}, home.sliceValues);
        assertArrayEquals(new String[]{"incoming", "outgoing", "missed"}, home.sliceLabels);

        ((ToggleButton) home.rootView.findViewById(R.id.home_toggle30days)).setChecked(true);
        // Read straight after the toggle without idling, so the slices are recomputed at once. The
        // 30-day period adds the twenty-day-old missed call.
        assertArrayEquals(new int[]{1, 2, 2}, home.sliceValues);
        home.todayToggle.setChecked(true);
        // Today holds only the two newest calls. The zero outgoing slice is dropped from both the
        // values and the labels, leaving two entries in each.
        assertArrayEquals(new int[]{1, 1}, home.sliceValues);
        assertArrayEquals(new String[]{"incoming", "missed"}, home.sliceLabels);
        // one period stays chosen
        home.todayToggle.setChecked(false);
        // Unchecking the only chosen period is undone, so the button stays checked.
        assertTrue(home.todayToggle.isChecked());
        // each period's call-log query is closed
        assertEquals(cursors, Leaks.openCursors());
    }
}
