/*
 * A Robolectric test of BlockedCallStore.getBlockedCalls(period, sim). It inserts six rows of
 * fixed ages directly into the blockedcalls table, checks which numbers each period and SIM filter
 * returns and in what order, then hides a row and logs a new call through BlockerUtils. setUp
 * replaces the default time zone and tearDown restores it, so other tests keep the JVM's zone.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.model.BlockedCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import shared.util.block.filter.rules.BlockerUtils;

/**
 * The blocked-call log: the periods, the SIM filter and hidden rows. The periods are taken from the
 * JVM's clock, which Robolectric's does not reach: the test's time zone puts now at noon.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockedCallStoreTest {
    private Application context;
    private BlockedCallStore store;
    private TimeZone zone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        store = new BlockedCallStore(context).open();
        zone = TimeZone.getDefault();
        // The offset is 12:00 minus the current UTC time of day, which makes local time noon. At
        // 15:00 UTC (54,000,000 ms) it is 43,200,000 − 54,000,000 = −10,800,000, that is UTC−3,
        // and 15:00 − 3 h = 12:00. At noon, now − 1 s is still today and midnight − 1 h is
        // yesterday.
        TimeZone.setDefault(new SimpleTimeZone((int) (43_200_000 - System.currentTimeMillis() % 86_400_000), "noon"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static List<String> numbers(List<BlockedCall> calls) {
        List<String> numbers = new ArrayList<>();
        for (BlockedCall call : calls) {
            numbers.add(call.getNumber());
        }
        return numbers;
    }

    @Test
    public void periodsSimFilterAndHiddenRowsSelectTheRows() {
        SQLiteDatabase db = store.db;
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // 86,400,000 ms in a day.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // The rows are 1 s old, 1 h before today's midnight, and 10, 60, 200 and 800 days old, on
        // SIM 1 or 2.
        Object[][] rows = {{"today", now - 1000, 1}, {"yesterday", midnight.getTimeInMillis() - 3600_000, 2},
                {"10days", now - 10 * day, 1}, {"60days", now - 60 * day, 1}, {"200days", now - 200 * day, 2},
                {"2years", now - 800 * day, 1}};
        for (Object[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("number", (String) row[0]);
            values.put("calltimestamp", (Long) row[1]);
            values.put("simid", (Integer) row[2]);
            db.insert("blockedcalls", null, values);
        }

        // Rows come back newest first, as the ordered lists show.
        assertEquals(List.of("today", "yesterday"), numbers(store.getBlockedCalls(0, 0)));
        assertEquals(List.of("today", "yesterday", "10days"), numbers(store.getBlockedCalls(1, 0)));
        // Period 2 must reach the 60-day row but not the 200-day one, and period 3 the 200-day row
        // but not the 800-day one.
        assertEquals(4, store.getBlockedCalls(2, 0).size());
        assertEquals(5, store.getBlockedCalls(3, 0).size());
        assertEquals(6, store.getBlockedCalls(4, 0).size());
        assertEquals(List.of("today"), numbers(store.getBlockedCalls(5, 0)));
        assertEquals(List.of("yesterday"), numbers(store.getBlockedCalls(6, 0)));
        // SIM 2 keeps only the SIM-2 rows, while a SIM of 0 filters nothing.
        assertEquals(List.of("yesterday", "200days"), numbers(store.getBlockedCalls(4, 2)));

        // Hidden rows drop out of every listing.
        db.execSQL("UPDATE blockedcalls SET hidden = 1 WHERE number = 'today'");
        assertEquals(List.of("yesterday"), numbers(store.getBlockedCalls(0, 0)));
        // a new call after hiding starts a visible row of its own
        BlockerUtils.logBlockedCall(context, 0, 1, "today", "Slot1");
        // Period 5 shows only the new row, whose count of 1 shows that the hidden row was not
        // counted up.
        assertEquals(1, store.getBlockedCalls(5, 0).get(0).callCount);
    }
}
