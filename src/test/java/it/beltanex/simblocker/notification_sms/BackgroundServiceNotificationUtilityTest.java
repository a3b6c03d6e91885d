/*
 * Tests the persistent notification 1012 built by BackgroundServiceNotificationUtility: the block
 * mode shown for each SIM, the alarms that refresh it when a task starts or ends, and its clicks.
 * Tasks are stored in TaskStore with times as offsets from the fixed NOW.
 * SystemClock.setCurrentTimeMillis sets the clock, and because app.database is instrumented its
 * code reads that clock too. texts renders the RemoteViews and collects the slot views present;
 * alarmTimes gives each scheduled alarm as an offset from NOW.
 */
package it.beltanex.simblocker.notification_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.database.TaskStore;
import app.model.TaskItem;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The background notification: each SIM's block mode now, its refresh alarms and its clicks. The
 * clock of app.database is set by each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"app.database"})
public class BackgroundServiceNotificationUtilityTest {
    // A fixed instant in milliseconds; every task time and every expected alarm is an offset from
    // it.
    private static final long NOW = 1_800_000_000_000L;
    private Application context;
    private NotificationManager nm;
    private ShadowAlarmManager alarms;
    private TaskStore tasks;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // A new store for each test; deleteTask(1) below relies on the test's first insert getting
        // id 1.
        tasks = new TaskStore(context).open();
        SystemClock.setCurrentTimeMillis(NOW);
    }

    // Writes the notification switch, the SIM mode, SIM 1's stored block mode and SIM 1's display
    // name "Work".
    private void prefs(boolean on, int simMode, int mode1) {
        context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit()
                .putBoolean("SETTINGS-APP-FIXED-NOTIFICATION", on).putInt("DualSimModeByIntro", simMode)
                .putInt("SETTINGS_BLOCKMODE_SIM1", mode1).putString("DUAL-SIM-NAME-SIM1", "Work").commit();
    }

    // from and to are offsets in milliseconds from NOW; mode and sim set the block mode and the
    // SIM the task applies to.
    private void task(long from, long to, int mode, int sim, boolean active) {
        tasks.insertTask(new TaskItem(0, new Date(NOW + from), new Date(NOW + to), mode, sim, false,
                false, false, false, false, false, false, false, active, "t"));
    }

    /** The slot titles and texts that the views show. */
    private List<String> texts(RemoteViews views) {
        // Applying the RemoteViews inflates a real view tree, so the shown texts can be read.
        View root = views.apply(context, new FrameLayout(context));
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.notification_bg_slot1title, R.id.notification_bg_slot1text,
                R.id.notification_bg_slot2title, R.id.notification_bg_slot2text}) {
            TextView view = root.findViewById(id);
            // The single-SIM layout lacks some of these views; only those present are collected,
            // so one SIM gives a single text.
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private List<Long> alarmTimes() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The offset from NOW, so expected alarm times stay small numbers.
            times.add(alarm.triggerAtTime - NOW);
        }
        return times;
    }

    @Test
    public void updateShowsEachSimsModeNowAndItsAlarmRefreshesItAtTheNextChange() throws Exception {
        prefs(true, 2, 1);
        // SIM 2's task runs from one minute ago to one hour ahead in mode 5, so SIM 2 shows "Block
        // all" now.
        task(-60_000, 3_600_000, 5, 2, true);
        // SIM 1's task starts in 10 minutes, so SIM 1 still shows its stored mode 1, "Blacklist".
        task(600_000, 7_200_000, 4, 1, true);
        BackgroundServiceNotificationUtility.updateNotification(context, false);

        Notification n = shadowOf(nm).getNotification(1012);
        assertEquals(List.of("Work", "Blacklist", "SIM 2", "Block all"), texts(n.contentView));
        assertEquals(texts(n.contentView), texts(n.bigContentView));
        // The notification is posted as ongoing.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // two seconds after SIM 1's task starts and SIM 2's ends
        assertEquals(List.of(602_000L, 3_602_000L), alarmTimes());

        // The clock is moved to the first alarm, 600_000 + 2_000 ms, when SIM 1's task has begun.
        SystemClock.setCurrentTimeMillis(NOW + 602_000);
        // Sending the alarm's PendingIntent and idling lets the update run as the real alarm
        // would.
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // SIM 1 now shows its task's mode 4, "Whitelist only".
        assertEquals(List.of("Work", "Whitelist only", "SIM 2", "Block all"),
                texts(shadowOf(nm).getNotification(1012).contentView));
        // The fired alarm is gone; the next alarms are 2 s after SIM 2's end (3_600_000) and SIM
        // 1's end (7_200_000).
        assertEquals(List.of(3_602_000L, 7_202_000L), alarmTimes());
    }

    @Test
    public void offSettingPostsNothingAndOnlyComingChangesOfActiveTasksSetAlarms() {
        // With the switch off nothing is posted and no alarm is set, even though an active task is
        // still to come.
        prefs(false, 1, 3);
        task(600_000, 7_200_000, 4, 1, true);
        BackgroundServiceNotificationUtility.updateNotification(context, true);
        assertNull(shadowOf(nm).getNotification(1012));
        assertTrue(alarmTimes().isEmpty());

        tasks.deleteTask(1);
        // This task ended a minute ago and the next one is inactive, so neither sets an alarm or
        // changes the shown mode.
        task(-7_200_000, -60_000, 5, 1, true);
        task(-60_000, 600_000, 5, 1, false);
        prefs(true, 1, 3);
        // One SIM in stored mode 3, shown as "No hidden".
        BackgroundServiceNotificationUtility.updateNotification(context, false);
        // one SIM: its stored mode, no titles
        assertEquals(List.of("No hidden"), texts(shadowOf(nm).getNotification(1012).contentView));
        assertTrue(alarmTimes().isEmpty());
    }

    @Test
    public void closeClickOpensMainActivityToTurnItOffAndCancelRemovesIt() throws Exception {
        prefs(true, 2, 0);
        BackgroundServiceNotificationUtility.updateNotification(context, false);
        Notification n = shadowOf(nm).getNotification(1012);
        // The close button exists in the big content view; clicking it fires its PendingIntent.
        n.bigContentView.apply(context, new FrameLayout(context)).findViewById(R.id.notification_background_close).performClick();
        ShadowLooper.idleMainLooper();
        Intent close = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), close.getComponent().getClassName());
        // The close request reaches MainActivity as the string extra "true".
        assertEquals("true", close.getStringExtra("backgroundnotificationclose"));

        // The content intent opens MainActivity with no extras, so it does not ask to close.
        n.contentIntent.send();
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getExtras());

        // Cancelling removes notification 1012.
        BackgroundServiceNotificationUtility.cancelNotification(context);
        assertNull(shadowOf(nm).getNotification(1012));
    }
}
