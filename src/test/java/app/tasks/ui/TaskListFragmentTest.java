/*
 * Runs MainActivity on the tasks page, with the dual-SIM mode written to shared preferences before
 * the activity is built. Tasks are seeded and read back through a TaskStore on the same
 * application. The tests work the page as a user would: the add menu, the single and repeated
 * dialogs found under the tag "taskdialog", the date and time pickers taken from ShadowDialog, the
 * SIM tabs and the row switches. Results are checked both in the list rows and in the store.
 * tearDown clears MainActivity's static billing processor. The last test writes an unlimited_tasks
 * entry into that processor's cachedProducts by reflection.
 */
package app.tasks.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.database.TaskStore;
import app.model.TaskItem;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.util.Calendar;
import java.util.Date;

/**
 * The tasks page in MainActivity: the list per SIM, the two task dialogs with their checks, and the
 * free limit of two tasks per SIM.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListFragmentTest {
    private TaskStore store;
    private TaskListFragment page;
    private MainActivity activity;
    /**
     * The controller is kept so that a test can recreate the activity; after that, findPage has to
     * fetch the new activity and fragment.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        store = new TaskStore(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void tearDown() {
        // the shared billing processor would carry a test's purchase into the next test
        ReflectionHelpers.setStaticField(MainActivity.class, "billingProcessor", null);
    }

    /**
     * The mode must be stored before buildActivity, because setup runs the activity's start code.
     * Tests that select the second SIM tab pass 2.
     */
    private void open(int simMode) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SIM-BLOCKER-FILTER", 0).edit().putInt("DualSimModeByIntro", simMode).apply();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().selectMenuItem(R.id.navigation_tasks);
        ShadowLooper.idleMainLooper();
        findPage();
    }

    private void findPage() {
        activity = controller.get();
        page = (TaskListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * The task starts now and ends an hour later, on block mode 1, with only the Monday flag set
     * and the task active. That is why a repeated row's window begins with "Mo ".
     */
    private TaskItem task(int sim, boolean repeated, String name) {
        TaskItem t = new TaskItem(0, new Date(), new Date(System.currentTimeMillis() + 3600000), 1, sim, repeated,
                true, false, false, false, false, false, false, true, name);
        t.id = (int) store.insertTask(t);
        return t;
    }

    /**
     * Idling first lets a pending list reload finish. getChildAt counts only rows that are laid
     * out, starting at the first visible one.
     */
    private View row(int position) {
        ShadowLooper.idleMainLooper();
        return page.listView.getChildAt(position);
    }

    private int rows() {
        ShadowLooper.idleMainLooper();
        return page.listView.getChildCount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the add menu, picks a task type and returns the task dialog's view. When the free
     * limit blocks the dialog, it returns null.
     */
    private View add(boolean repeated) {
        page.getView().findViewById(R.id.tasks_add).performClick();
        click(repeated ? page.repeatedTaskLayout : page.singleTaskLayout);
        return dialog();
    }

    private View dialog() {
        // Both task types are shown under the same tag, so this finds whichever dialog is open.
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("taskdialog");
        return dialog == null ? null : dialog.getView();
    }

    private static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Sets the picker that is showing and confirms it. */
    private static void pickTime(int hour, int minute) {
        // This reads whichever dialog was shown last, so it must follow straight after the click
        // that opens the picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Clicking the field shows a date picker first, and confirming it shows a time picker.
     * daysFromToday may be negative, as in -2 for two days ago.
     */
    private static void pickDateAndTime(View field, int daysFromToday, int hour) {
        click(field);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        pickTime(hour, 0);
    }

    private static int hourOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void tasksPageListsEachSimsTasksAndSwitchesThemOnAndOff() {
        TaskItem meeting = task(1, false, "Meeting");
        task(1, true, "Nights");
        task(2, true, "Weekend");
        open(2);

        // SIM 1's two tasks are listed in insertion order. Block mode 1 is shown as "Blacklist".
        assertEquals(2, rows());
        assertEquals("Meeting", text(row(0), R.id.tasks_listitem_name));
        assertEquals("Blacklist", text(row(0), R.id.tasks_listitem_blockmode));
        assertTrue(text(row(1), R.id.tasks_listitem_window).startsWith("Mo "));

        ((TabLayout) page.getView().findViewById(R.id.tasks_simtabs)).getTabAt(1).select();
        assertEquals(1, rows());
        assertEquals("Weekend", text(row(0), R.id.tasks_listitem_name));

        ((TabLayout) page.getView().findViewById(R.id.tasks_simtabs)).getTabAt(0).select();
        // The switch writes through to the store at once. A second click turns the task back on.
        click(row(0).findViewById(R.id.tasks_listitem_active));
        assertFalse(store.getTask(meeting.id).active);
        click(row(0).findViewById(R.id.tasks_listitem_active));
        assertTrue(store.getTask(meeting.id).active);
    }

    @Test
    public void singleTaskNeedsItsEndAfterItsStartAndNotPast() {
        open(1);
        click(page.getView().findViewById(R.id.tasks_add));
        // Clicking add only opens the menu and shows both choices.
        assertTrue(page.menuExpanded);
        assertEquals(View.VISIBLE, page.repeatedTaskLayout.getVisibility());
        click(page.singleTaskLayout);
        View dialog = dialog();
        // choosing folds the menu; its animation hides both choices at its end
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, page.singleTaskLayout.getVisibility());
        assertEquals(View.GONE, page.repeatedTaskLayout.getVisibility());

        View start = dialog.findViewById(R.id.tasks_repeateddialog_starttime);
        View end = dialog.findViewById(R.id.tasks_repeateddialog_endtimebox);
        View save = dialog.findViewById(R.id.tasks_repeateddialog_savebottom);
        // The end is tomorrow at 10:00 and the start tomorrow at 12:00, so the end comes before
        // the start and is refused.
        pickDateAndTime(end, 1, 10);
        pickDateAndTime(start, 1, 12);
        click(save);
        assertEquals(page.getString(R.string.task_singleadd_errorstartend), ShadowToast.getTextOfLatestToast());
        // From two days ago at 10:00 to yesterday at 10:00 the task is entirely past, and nothing
        // is saved.
        pickDateAndTime(start, -2, 10);
        pickDateAndTime(end, -1, 10);
        click(save);
        assertEquals(page.getString(R.string.tasks_invaliddate_alreadyhappened), ShadowToast.getTextOfLatestToast());
        assertTrue(store.getTasksForSim(1).isEmpty());

        // With the start still two days ago at 10:00, an end two days ahead at 12:00 gives 4 × 24
        // + 2 = 98 hours.
        pickDateAndTime(end, 2, 12);
        ((EditText) dialog.findViewById(R.id.tasks_singledialog_taskname)).setText("Holiday");
        click(save);
        TaskItem saved = store.getTasksForSim(1).get(0);
        assertEquals("Holiday", saved.taskName);
        assertEquals(10, hourOf(saved.startDate));
        assertEquals(12, hourOf(saved.endDate));
        assertEquals(4 * 24 + 2, (saved.endDate.getTime() - saved.startDate.getTime()) / 3600000);
        // The single dialog saves with block mode 5 and with the SIM of the tab that is open.
        assertEquals(5, saved.blockMode);
        assertEquals(1, saved.simId);
        assertTrue(saved.active);
        assertFalse(saved.repeated);
        // the dialog's close reloaded the list
        assertEquals("Holiday", text(row(0), R.id.tasks_listitem_name));
    }

    @Test
    public void repeatedTaskNeedsOneWeekdayAndHintsAtTheNextDay() {
        open(2);
        ((TabLayout) page.getView().findViewById(R.id.tasks_simtabs)).getTabAt(1).select();
        View dialog = add(true);
        TextView hint = dialog.findViewById(R.id.tasks_repeateddialog_endhint);

        click(dialog.findViewById(R.id.tasks_repeateddialog_starttime));
        pickTime(22, 0);
        click(dialog.findViewById(R.id.tasks_repeateddialog_endtimebox));
        // An end at 02:00, earlier than the 22:00 start, falls on the next day, which the hint
        // shows as "+1D".
        pickTime(2, 0);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("+1D", hint.getText().toString());
        click(dialog.findViewById(R.id.tasks_repeateddialog_endtimebox));
        // 23:30 is later than 22:00 on the same day, so the hint goes away.
        pickTime(23, 30);
        assertEquals(View.GONE, hint.getVisibility());

        // With no weekday chosen, saving is refused and the store stays empty.
        click(dialog.findViewById(R.id.tasks_repeateddialog_savebottom));
        assertEquals(page.getString(R.string.tasks_repeadteddialog_minimum1weekday), ShadowToast.getTextOfLatestToast());
        assertTrue(store.getTasksForSim(2).isEmpty());

        click(dialog.findViewById(R.id.tasks_repeateddialog_mo));
        // Per the assertions below, the mo and mi buttons set monday and wednesday.
        click(dialog.findViewById(R.id.tasks_repeateddialog_mi));
        click(dialog.findViewById(R.id.tasks_repeateddialog_savebottom));
        TaskItem saved = store.getTasksForSim(2).get(0);
        assertTrue(saved.repeated && saved.monday && saved.wednesday && saved.active);
        assertFalse(saved.tuesday || saved.thursday || saved.friday || saved.saturday || saved.sunday);
        assertEquals(22, hourOf(saved.startDate));
        // Only the hour is checked, so 23:30 reads as 23.
        assertEquals(23, hourOf(saved.endDate));
        assertEquals(5, saved.blockMode);
        assertEquals(2, saved.simId);
        assertTrue(text(row(0), R.id.tasks_listitem_window).startsWith("Mo We "));
    }

    @Test
    public void bothDialogsEditAndDeleteTheirTask() {
        TaskItem single = task(1, false, "Meeting");
        TaskItem repeated = task(1, true, "Nights");
        open(1);

        for (TaskItem t : new TaskItem[]{single, repeated}) {
            // Rows are in insertion order: the single task first, the repeated one second.
            int position = t == single ? 0 : 1;
            click(row(position));
            // a rotation restores the open dialog
            controller.recreate();
            findPage();
            View dialog = dialog();
            EditText name = dialog.findViewById(t == single ? R.id.tasks_singledialog_taskname : R.id.tasks_repeateddialog_taskname);
            assertEquals(t.taskName, name.getText().toString());
            name.setText("Edited");
            // Both dialogs use this same save button id.
            click(dialog.findViewById(R.id.tasks_repeateddialog_savebottom));
            assertEquals("Edited", store.getTask(t.id).taskName);
            assertEquals(t.repeated, store.getTask(t.id).repeated);
            assertEquals("Edited", text(row(position), R.id.tasks_listitem_name));
        }

        // The repeated task at position 1 is deleted first, so the single task stays at position
        // 0. The other order would shift it to 0 and leave position 1 empty.
        for (TaskItem t : new TaskItem[]{repeated, single}) {
            click(row(t == single ? 0 : 1));
            View dialog = dialog();
            click(dialog.findViewById(R.id.task_listitem_dialog_delete));
            assertNull(store.getTask(t.id));
        }
        assertEquals(0, rows());
    }

    @Test
    public void aThirdTaskOfASimNeedsTheUnlimitedTasksPurchase() {
        // Two tasks on SIM 1 fill its free allowance.
        task(1, false, "One");
        task(1, true, "Two");
        open(2);

        // No task dialog opens. A limit alert is shown instead.
        assertNull(add(false));
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals(page.getString(R.string.tasks_limit_premium), limit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A second try, with the repeated type, is refused in the same way.
        assertNull(add(true));
        click(limit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(limit.isShowing());
        // The alert's positive button moves the main container to the premium page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof app.premium.PremiumFragment);
        open(2);

        // the other SIM has its own two tasks
        ((TabLayout) page.getView().findViewById(R.id.tasks_simtabs)).getTabAt(1).select();
        // SIM 2 has no tasks yet, so its dialog opens. The dialog is then dismissed so that the
        // next lookup by tag finds only the new one.
        assertNotNull(add(false));
        ((DialogFragment) page.getChildFragmentManager().findFragmentByTag("taskdialog")).dismiss();
        ShadowLooper.idleMainLooper();

        // After a product keyed unlimited_tasks is put into the processor's cachedProducts, SIM 1
        // accepts a third task.
        Object purchases = ReflectionHelpers.getField(MainActivity.getBillingProcessor(page.getContext()), "cachedProducts");
        ReflectionHelpers.callInstanceMethod(purchases, "put", ClassParameter.from(String.class, "unlimited_tasks"),
                ClassParameter.from(String.class, "{}"), ClassParameter.from(String.class, ""));
        ((TabLayout) page.getView().findViewById(R.id.tasks_simtabs)).getTabAt(0).select();
        assertNotNull(add(true));
    }
}
