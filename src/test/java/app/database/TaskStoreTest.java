/*
 * Checks TaskStore's schedule queries against a clock that each test sets with
 * SystemClock.setCurrentTimeMillis before it asks anything. Tasks go in through small builders and
 * are read back by id, so each assertion compares plain lists of ids or epoch millis built by
 * at(). One-shot tasks carry full dates. Weekly tasks use only the time of day of a date on 1
 * December and take their days from the seven weekday flags. getActiveTasks, getTasksForSim and
 * nextBlockTime are each queried per SIM number.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import app.model.TaskItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The schedule: which tasks are in force now and when the next one starts or ends. Each test sets
 * the clock of app.database to Wednesday, 16 December 2026 (it only moves forward).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.database"})
public class TaskStoreTest {
    // A new store is opened in setUp, so each test starts from its own store object.
    private TaskStore store;

    // clear() zeroes the seconds and milliseconds that getInstance would take from the current
    // time, so results compare exactly; at(20, 6, 1) is 06:01:00.000 local time on 20 December
    // 2026.
    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.DECEMBER, day, hour, minute);
        return c.getTimeInMillis();
    }

    // The constructor takes the id, start, end, block mode, SIM, the repeated flag, seven weekday
    // flags from Monday on, the active flag and a name. The id that insertTask returns is written
    // back so tests can compare it with ids read from the store.
    private TaskItem oneShot(long start, long end, int mode, int sim, boolean active) {
        TaskItem t = new TaskItem(0, new Date(start), new Date(end), mode, sim, false,
                false, false, false, false, false, false, false, active, "once");
        t.id = (int) store.insertTask(t);
        return t;
    }

    // This builds an active repeated task on SIM 1 with mode 3 that is set only for Tuesday and/or
    // Wednesday. An endHour below startHour, as in 22 to 6, makes the window cross midnight.
    private TaskItem weekly(int startHour, int endHour, boolean tuesday, boolean wednesday) {
        TaskItem t = new TaskItem(0, new Date(at(1, startHour, 0)), new Date(at(1, endHour, 0)), 3, 1, true,
                false, tuesday, wednesday, false, false, false, false, true, "weekly");
        t.id = (int) store.insertTask(t);
        return t;
    }

    // Keeps the store's order, so assertEquals also checks the order of the results.
    private static List<Integer> ids(List<TaskItem> tasks) {
        List<Integer> ids = new ArrayList<>();
        for (TaskItem t : tasks) {
            ids.add(t.id);
        }
        return ids;
    }

    @Before
    public void setUp() {
        store = new TaskStore(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void oneShotTaskCountsOnlyInsideItsWindowOnItsSimWhileActive() {
        // This is Wednesday 16 December at 14:00.
        SystemClock.setCurrentTimeMillis(at(16, 14, 0));
        TaskItem running = oneShot(at(16, 13, 0), at(16, 15, 0), 5, 1, true);
        // This window starts at 15:00, after now, so it is not running yet.
        oneShot(at(16, 15, 0), at(16, 16, 0), 5, 1, true);
        // This one covers 14:00 but is switched off.
        oneShot(at(16, 13, 0), at(16, 15, 0), 5, 1, false);
        TaskItem otherSim = oneShot(at(16, 13, 0), at(16, 15, 0), 4, 2, true);

        // Of the three SIM 1 tasks, only the 13:00 to 15:00 active one covers 14:00.
        assertEquals(List.of(running.id), ids(store.getActiveTasks(1)));
        assertEquals(List.of(otherSim.id), ids(store.getActiveTasks(2)));
        // getTasksForSim ignores the clock and the active flag and returns all three SIM 1 tasks.
        assertEquals(3, store.getTasksForSim(1).size());
    }

    @Test
    public void weeklyWindowCrossesMidnightIntoTheNextDay() {
        TaskItem tuesdayNight = weekly(22, 6, true, false);
        TaskItem wednesdayNight = weekly(22, 6, false, true);

        // At 03:00 on Wednesday, Tuesday's 22:00 to 06:00 window is still open, and Wednesday's
        // has not begun.
        SystemClock.setCurrentTimeMillis(at(16, 3, 0));
        assertEquals(List.of(tuesdayNight.id), ids(store.getActiveTasks(1)));

        // the end minute still counts: 06:00 blocks until 06:01
        SystemClock.setCurrentTimeMillis(at(16, 6, 0) + 30_000);
        assertEquals(List.of(tuesdayNight.id), ids(store.getActiveTasks(1)));

        // At noon both windows are closed.
        SystemClock.setCurrentTimeMillis(at(16, 12, 0));
        assertTrue(store.getActiveTasks(1).isEmpty());

        // At 23:00 only the window that began on Wednesday at 22:00 is open.
        SystemClock.setCurrentTimeMillis(at(16, 23, 0));
        assertEquals(List.of(wednesdayNight.id), ids(store.getActiveTasks(1)));
    }

    @Test
    public void weeklyWindowFromTheWeeksLastDayRunsPastMidnightAndEndsAfterItsEndMinute() {
        // The first day of the week depends on the default locale. It is switched to en_US here
        // and set back at the end of the test.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        // Saturday 22:00 to 06:00; en_US weeks start on Sunday
        TaskItem saturdayNight = new TaskItem(0, new Date(at(1, 22, 0)), new Date(at(1, 6, 0)), 5, 1, true,
                false, false, false, false, false, true, false, true, "night");
        saturdayNight.id = (int) store.insertTask(saturdayNight);

        // 20 December is a Sunday, so 02:00 lies inside the window that began on Saturday at
        // 22:00.
        SystemClock.setCurrentTimeMillis(at(20, 2, 0));
        assertEquals(List.of(saturdayNight.id), ids(store.getActiveTasks(1)));
        // The end minute counts as blocked, so the end is reported as 06:01 and not 06:00.
        assertEquals("its end this morning comes first", at(20, 6, 1), store.nextBlockTime(1));

        // the refresh 2 s after that end finds the task over and schedules its next start
        SystemClock.setCurrentTimeMillis(at(20, 6, 1) + 2000);
        assertTrue(store.getActiveTasks(1).isEmpty());
        // After that end, the next start is the following Saturday, 26 December, at 22:00.
        assertEquals(at(26, 22, 0), store.nextBlockTime(1));
        Locale.setDefault(locale);
    }

    @Test
    public void nextBlockTimeIsTheNearestStartOrEndOfActiveTasks() {
        SystemClock.setCurrentTimeMillis(at(16, 14, 0));
        // With no tasks at all, nextBlockTime returns Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, store.nextBlockTime(1));

        oneShot(at(16, 18, 0), at(16, 20, 0), 5, 1, true);
        oneShot(at(16, 15, 0), at(16, 16, 0), 5, 1, false);
        // The inactive 15:00 task is skipped, so the 18:00 start is the nearest.
        assertEquals(at(16, 18, 0), store.nextBlockTime(1));

        // a running window ends before the next one starts
        oneShot(at(16, 13, 0), at(16, 17, 0), 5, 1, true);
        // For this one-shot task the end is reported at 17:00 itself, before the 18:00 start.
        assertEquals(at(16, 17, 0), store.nextBlockTime(1));

        // weekly: Wednesday 15:00 to 16:00 starts next
        TaskItem weekly = new TaskItem(0, new Date(at(1, 15, 0)), new Date(at(1, 16, 0)), 1, 1, true,
                false, false, true, false, false, false, false, true, "w");
        store.insertTask(weekly);
        // Today is Wednesday, so the weekly 15:00 start comes before the 17:00 end.
        assertEquals(at(16, 15, 0), store.nextBlockTime(1));
        // All tasks so far are on SIM 1, so SIM 2 has nothing scheduled.
        assertEquals(Long.MAX_VALUE, store.nextBlockTime(2));
    }
}
