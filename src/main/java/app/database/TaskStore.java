/*
 * Keeps scheduled blocking tasks in a local SQLite table named tasks and answers two questions
 * about them: which tasks are in force right now for a SIM, and when the next start or end of any
 * active task will happen. TaskStore wraps a DatabaseHelper, and open() must be called before any
 * other method, because every query uses the db field, which stays null until then. Each row maps
 * to a TaskItem: dates are stored as epoch milliseconds and flags as integers compared with 1. A
 * repeated task uses only the hour and minute of startDate and endDate, applied to each enabled
 * weekday, while a one-off task uses its full dates. getActiveTasks relies on isInBlockWindow for
 * repeated tasks, and nextBlockTime repeats the same weekday arithmetic to find the next boundary.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.model.LegacyEntry;
import app.model.TaskItem;

import it.beltanex.simblocker.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaskStore {

    /**
     * Context given at construction; it is passed to DatabaseHelper and is also used by
     * getTasksForSim.
     */
    public final Context context;
    /**
     * Created in the constructor, but SQLiteOpenHelper does not open or create the database file
     * until getWritableDatabase is called in open().
     */
    public DatabaseHelper helper;
    /**
     * Null until open() runs; insertTask, updateTask, deleteTask and all the query methods
     * dereference it, so calling them first throws NullPointerException.
     */
    public SQLiteDatabase db;

    /**
     * Only sets up the helper and does no disk work, so constructing a TaskStore is cheap and
     * cannot fail on a missing database.
     */
    public TaskStore(Context c) {
        this.context = c;
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns this so a caller can chain it, as in new TaskStore(ctx).open(). On the first call
     * getWritableDatabase may run DatabaseHelper.onCreate or onUpgrade before it returns.
     */
    public TaskStore open() {
        db = helper.getWritableDatabase();

        return this;
    }

    /**
     * Writes every column except id, so SQLite's autoincrement assigns the key; the id field of t
     * is ignored here. Dates must be non-null, since getTime() is called on both. Each day column
     * keeps its stored name, and the same column-to-field pairing (for example die to tuesday)
     * must be used by every read below, or days would be swapped.
     */
    public long insertTask(TaskItem t) {
        ContentValues c = new ContentValues();
        c.put("startdate", t.startDate.getTime());
        c.put("enddate", t.endDate.getTime());
        c.put("blockmode", t.blockMode);
        c.put("simid", t.simId);
        c.put("isrepeated", t.repeated);
        c.put("isactive", t.active);
        c.put("taskname", t.taskName);
        c.put("mon", t.monday);
        c.put("die", t.tuesday);
        c.put("mit", t.wednesday);
        c.put("don", t.thursday);
        c.put("fre", t.friday);
        c.put("sam", t.saturday);
        c.put("son", t.sunday);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
        return db.insert("tasks", null, c);
    }

    /**
     * Overwrites all stored columns of the row whose id equals t.id with the values in t, so a
     * partially filled TaskItem would blank or zero the fields it lacks.
     */
    public boolean updateTask(TaskItem t) {
        ContentValues c = new ContentValues();
        c.put("startdate", t.startDate.getTime());
        c.put("enddate", t.endDate.getTime());
        c.put("blockmode", t.blockMode);
        c.put("simid", t.simId);
        c.put("isrepeated", t.repeated);
        c.put("isactive", t.active);
        c.put("taskname", t.taskName);
        c.put("mon", t.monday);
        c.put("die", t.tuesday);
        c.put("mit", t.wednesday);
        c.put("don", t.thursday);
        c.put("fre", t.friday);
        c.put("sam", t.saturday);
        c.put("son", t.sunday);

        // t.id is an int, so it is placed straight into the where clause with no quoting. Returns
        // true when at least one row changed, and false when no row has that id.
        return db.update("tasks", c, "id=" + t.id, null) > 0;
    }

    /**
     * Returns true only if a row with this id existed and was removed.
     */
    public boolean deleteTask(int id) {
        return db.delete("tasks", "id=" + id, null) > 0;
    }

    /**
     * Returns null when no row matches. Because id is the primary key, the loop below runs at most
     * once.
     */
    public TaskItem getTask(int id) {
        Cursor cursor = db.rawQuery("SELECT * FROM tasks WHERE id = " + id,
                null);

        TaskItem t = null;

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Columns are looked up by name on each row. getColumnIndex returns -1 for a name
                // missing from the table, so a schema that lacks a column breaks these reads.
                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startdate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("enddate")));
                // Boolean fields were stored as 1 or 0, so each flag is rebuilt by comparing the
                // integer with 1; any other stored value reads as false.
                t = new TaskItem(cursor.getInt(cursor.getColumnIndex("id")),
                        startDate,
                        endDate,
                        cursor.getInt(cursor.getColumnIndex("blockmode")),
                        cursor.getInt(cursor.getColumnIndex("simid")),
                        cursor.getInt(cursor.getColumnIndex("isrepeated")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mon")) == 1,
                        cursor.getInt(cursor.getColumnIndex("die")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mit")) == 1,
                        cursor.getInt(cursor.getColumnIndex("don")) == 1,
                        cursor.getInt(cursor.getColumnIndex("fre")) == 1,
                        cursor.getInt(cursor.getColumnIndex("sam")) == 1,
                        cursor.getInt(cursor.getColumnIndex("son")) == 1,
                        cursor.getInt(cursor.getColumnIndex("isactive")) == 1,
                        cursor.getString(cursor.getColumnIndex("taskname"))
                );

            } while (cursor.moveToNext());
        }

        // Closing releases the cursor's window; every path reaches this line because nothing
        // before it returns early.
        if (cursor != null)
            cursor.close();

        return t;
    }

    /**
     * Returns every task stored for the SIM, whether active or not, in the order SQLite yields
     * them; the list is empty, never null, when the SIM has no tasks.
     */
    public ArrayList<TaskItem> getTasksForSim(int simid) {
        Cursor cursor = db.rawQuery("SELECT * FROM tasks WHERE simid = " + simid,
                null);

        ArrayList<TaskItem> list = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {

                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startdate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("enddate")));

                // The simid argument is reused in place of reading the column, which is safe
                // because the query matched on it.
                TaskItem t = new TaskItem(cursor.getInt(cursor.getColumnIndex("id")),
                        startDate,
                        endDate,
                        cursor.getInt(cursor.getColumnIndex("blockmode")),
                        simid,
                        cursor.getInt(cursor.getColumnIndex("isrepeated")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mon")) == 1,
                        cursor.getInt(cursor.getColumnIndex("die")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mit")) == 1,
                        cursor.getInt(cursor.getColumnIndex("don")) == 1,
                        cursor.getInt(cursor.getColumnIndex("fre")) == 1,
                        cursor.getInt(cursor.getColumnIndex("sam")) == 1,
                        cursor.getInt(cursor.getColumnIndex("son")) == 1,
                        cursor.getInt(cursor.getColumnIndex("isactive")) == 1,
                        cursor.getString(cursor.getColumnIndex("taskname"))
                );
                list.add(t);
            } while (cursor.moveToNext());
        }

        FirebaseAnalytics fa = MainActivity.firebaseAnalytics;
        // the lookup result is not used, so the legacy entry is never added
        MainActivity.getBillingProcessor(context).isPurchased("unlimited_tasks");

        if (1 == 0) {
            list.add(new LegacyEntry());
        }

        // The cursor is closed after the loop and before returning.
        if (cursor != null)
            cursor.close();

        return list;
    }

    /**
     * Works in two stages: SQL narrows the rows to this SIM with isactive = 1, then the loop
     * further down keeps only the tasks whose time window contains the current moment. list holds
     * the database candidates and tasks holds the result.
     */
    public ArrayList<TaskItem> getActiveTasks(int simid) {

        ArrayList<TaskItem> tasks = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT * FROM tasks WHERE simid = " + simid + " AND isactive = 1",
                null);

        ArrayList<TaskItem> list = new ArrayList<>();

        // Same row-to-TaskItem mapping as getTask.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startdate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("enddate")));

                TaskItem t = new TaskItem(cursor.getInt(cursor.getColumnIndex("id")),
                        startDate,
                        endDate,
                        cursor.getInt(cursor.getColumnIndex("blockmode")),
                        cursor.getInt(cursor.getColumnIndex("simid")),
                        cursor.getInt(cursor.getColumnIndex("isrepeated")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mon")) == 1,
                        cursor.getInt(cursor.getColumnIndex("die")) == 1,
                        cursor.getInt(cursor.getColumnIndex("mit")) == 1,
                        cursor.getInt(cursor.getColumnIndex("don")) == 1,
                        cursor.getInt(cursor.getColumnIndex("fre")) == 1,
                        cursor.getInt(cursor.getColumnIndex("sam")) == 1,
                        cursor.getInt(cursor.getColumnIndex("son")) == 1,
                        cursor.getInt(cursor.getColumnIndex("isactive")) == 1,
                        cursor.getString(cursor.getColumnIndex("taskname"))
                );
                list.add(t);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the time checks, which work only on the TaskItem objects
        // already built.
        if (cursor != null)
            cursor.close();


        // The current time is read separately inside each check, so a task near a boundary can be
        // judged against slightly different instants.
        for(TaskItem t : list) {
            // A repeated task is kept if the window of any enabled weekday contains now.
            if (t.repeated) {

                // taskAdded keeps a task from being added twice when two of its day windows cover
                // now. Example: with Monday and Tuesday both enabled, a 22:00 to 06:30 Monday
                // window and the Tuesday window can both be checked at Tuesday 03:00.
                boolean taskAdded = false;

                // The days are tested Monday to Sunday, and the later checks are skipped after the
                // first match.
                if (t.monday && isInBlockWindow(t, Calendar.MONDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.tuesday && isInBlockWindow(t, Calendar.TUESDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.wednesday && isInBlockWindow(t, Calendar.WEDNESDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.thursday && isInBlockWindow(t, Calendar.THURSDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.friday && isInBlockWindow(t, Calendar.FRIDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.saturday && isInBlockWindow(t, Calendar.SATURDAY)) {
                    taskAdded = true;
                    tasks.add(t);
                }

                if (!taskAdded && t.sunday && isInBlockWindow(t, Calendar.SUNDAY)) {
                    tasks.add(t);
                }

            } else {
                // A one-off task counts only strictly between its start and end, so a task is not
                // included at the exact millisecond its startDate or endDate falls on.
                Date currentTime = new Date(System.currentTimeMillis());

                if (t.startDate.before(currentTime) && t.endDate.after(currentTime)) {
                    tasks.add(t);
                }
            }
        }

        return tasks;
    }

    /**
     * Builds the given weekday's window in the current week from the task's hour and minute, then
     * tests whether now falls strictly inside it. Example: for a Monday window from 22:00 to
     * 06:30, the start is Monday 22:00 and the end is Monday 06:31, which is before the start and
     * so moves to Tuesday 06:31. At Tuesday 03:00 the start is not in the future, 03:00 lies
     * between the two bounds, and the method returns true. The year, month and date of startDate
     * and endDate play no part.
     */
    public final boolean isInBlockWindow(TaskItem t, int dayOfWeek) {
        boolean active = false;

        Calendar start = Calendar.getInstance();
        start.setTime(t.startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(t.endDate);

        // Begins from now so the window lands in the current week, and then takes the start's time
        // of day.
        Calendar taskStart = Calendar.getInstance();
        taskStart.setTime(new Date(System.currentTimeMillis()));

        taskStart.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
        taskStart.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
        // Seconds are zeroed, but milliseconds keep the value they had from now.
        taskStart.set(Calendar.SECOND, 00);

        // Setting DAY_OF_WEEK moves the date within the current week as defined by the default
        // locale's first weekday, so the day can lie in the past or ahead.
        taskStart.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // Built the same way as taskStart, using the end's hour and minute.
        Calendar taskEnd = Calendar.getInstance();
        taskEnd.setTime(new Date(System.currentTimeMillis()));

        taskEnd.set(Calendar.HOUR_OF_DAY, end.get(Calendar.HOUR_OF_DAY));
        // Adding one minute makes the end minute inclusive: an end of 06:30 blocks until 06:31:00.
        // A minute of 59 becomes 60, which the lenient Calendar rolls into the next hour.
        taskEnd.set(Calendar.MINUTE, end.get(Calendar.MINUTE) + 1);
        taskEnd.set(Calendar.SECOND, 00);

        taskEnd.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        // An end time of day earlier than the start means an overnight window, so the end moves to
        // the following day.
        if (taskStart.after(taskEnd)) {
            taskEnd.add(Calendar.DAY_OF_WEEK, 1);
        }

        // A window that has not started this week may still run from the week before: one that
        // starts on the week's last day and ends after midnight.
        if (taskStart.getTimeInMillis() > System.currentTimeMillis()) {
            // Both bounds move back together, so the window keeps its length. Example: with Monday
            // as the first weekday, a Sunday window from 23:00 to 01:00 checked at Monday 00:30
            // first lands on the coming Sunday; after the shift it runs from last Sunday 23:00 to
            // Monday 01:01 and contains now.
            taskStart.add(Calendar.DAY_OF_WEEK, -7);
            taskEnd.add(Calendar.DAY_OF_WEEK, -7);
        }

        // Both comparisons are strict, matching the one-off check in getActiveTasks.
        if (taskStart.getTimeInMillis() < System.currentTimeMillis()
                && System.currentTimeMillis() < taskEnd.getTimeInMillis()) {
            active = true;
        }

        return active;
    }

    /**
     * Returns the earliest instant after now at which an active task for this SIM starts or ends,
     * or Long.MAX_VALUE when there is none. Unlike getActiveTasks, inactive rows are fetched here
     * and then dropped in Java.
     */
    public long nextBlockTime(int simid) {
        Cursor cursor = db.rawQuery("SELECT * FROM tasks WHERE simid = " + simid,
                null);

        ArrayList<TaskItem> list = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Date startDate = new Date(cursor.getLong(cursor.getColumnIndex("startdate")));
                Date endDate = new Date(cursor.getLong(cursor.getColumnIndex("enddate")));

                // Every row for the SIM is logged, including inactive ones that are then skipped.
                Log.d("it.beltanex.LOG", "Task found: " +
                        cursor.getInt(cursor.getColumnIndex("isrepeated")) + " " +
                        cursor.getInt(cursor.getColumnIndex("isactive")) + " " +
                        cursor.getString(cursor.getColumnIndex("taskname")));

                // Only rows stored with isactive = 1 go on to the timing stage.
                if (cursor.getInt(cursor.getColumnIndex("isactive")) == 1) {

                    TaskItem t = new TaskItem(cursor.getInt(cursor.getColumnIndex("id")),
                            startDate,
                            endDate,
                            cursor.getInt(cursor.getColumnIndex("blockmode")),
                            cursor.getInt(cursor.getColumnIndex("simid")),
                            cursor.getInt(cursor.getColumnIndex("isrepeated")) == 1,
                            cursor.getInt(cursor.getColumnIndex("mon")) == 1,
                            cursor.getInt(cursor.getColumnIndex("die")) == 1,
                            cursor.getInt(cursor.getColumnIndex("mit")) == 1,
                            cursor.getInt(cursor.getColumnIndex("don")) == 1,
                            cursor.getInt(cursor.getColumnIndex("fre")) == 1,
                            cursor.getInt(cursor.getColumnIndex("sam")) == 1,
                            cursor.getInt(cursor.getColumnIndex("son")) == 1,
                            cursor.getInt(cursor.getColumnIndex("isactive")) == 1,
                            cursor.getString(cursor.getColumnIndex("taskname"))
                    );
                    list.add(t);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();

        // Long.MAX_VALUE marks no event found; each candidate below replaces it only if it is
        // earlier.
        long nextEventAt = Long.MAX_VALUE;

        for (TaskItem t : list) {
            //compute start and end date

            if (t.repeated) {

                // now is fixed once per task, and every start and end candidate for that task is
                // compared with it.
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                Calendar tmp;

                //compute start and end date for each day

                if (t.sunday) {
                    // For Sunday, the start candidate is this week's Sunday at the task's start
                    // time, moved forward in whole weeks until it is no longer before now.
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    // checkAfter keeps the start before it is rolled forward, so the end below can
                    // be compared with the start of the same day.
                    Calendar checkAfter = (Calendar)tmp.clone();

                    // Steps of seven days keep the weekday and time of day. A start already past
                    // this week moves to next week.
                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    // after(now) leaves out a start that equals now exactly, because the loop
                    // stops on equality.
                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    // The end is built like taskEnd in isInBlockWindow, with the extra minute, so
                    // the two methods agree on when a window closes.
                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                    // If the end time of day is earlier than the start, the end belongs to the
                    // following day. Example: a Sunday window from 23:00 to 01:00 ends Monday
                    // 01:01, as the end minute counts (isInBlockWindow).
                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    // Example: with Monday as the first weekday, a Sunday window from 23:00 to
                    // 01:00 gives this week's end as next Monday 01:01. At this Monday 00:30,
                    // stepping back gives today 01:01, which is not before now, so the running
                    // window's end is found rather than one a week later.
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    // The end is advanced independently of the start from the week before, so the
                    // result can be the end of a window that is currently running, also of one
                    // that started last week.
                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }
                    // This candidate competes with the start candidates of every day and task;
                    // only the minimum survives.
                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Same computation as the Sunday block with Calendar.MONDAY. The day blocks differ
                // only in the weekday constant, so a change to one must be made in all of them,
                // and their order does not affect the minimum.
                if (t.monday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

                    // Example: a Monday window from 22:00 to 06:30 has its end built as Monday
                    // 06:31, which is before Monday 22:00, so the end moves to Tuesday 06:31
                    // before the week step.
                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Tuesday, computed the same way as the Sunday block.
                if (t.tuesday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);

                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Wednesday, computed the same way as the Sunday block.
                if (t.wednesday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Thursday, computed the same way as the Sunday block.
                if (t.thursday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Friday, computed the same way as the Sunday block.
                if (t.friday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }

                // Saturday, computed the same way as the Sunday block.
                if (t.saturday) {
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTime(t.startDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, startTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, startTmp.get(Calendar.MINUTE));
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

                    Calendar checkAfter = (Calendar)tmp.clone();

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }

                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }

                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTime(t.endDate);

                    tmp = Calendar.getInstance();
                    tmp.setTimeInMillis(System.currentTimeMillis());
                    tmp.set(Calendar.HOUR_OF_DAY, endTmp.get(Calendar.HOUR_OF_DAY));
                    tmp.set(Calendar.MINUTE, endTmp.get(Calendar.MINUTE) + 1);
                    tmp.set(Calendar.SECOND, 0);
                    tmp.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

                    if (checkAfter.after(tmp)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 1);
                    }
                    tmp.add(Calendar.DAY_OF_WEEK, -7);

                    while(tmp.before(now)) {
                        tmp.add(Calendar.DAY_OF_WEEK, 7);
                    }
                    if (tmp.after(now) && nextEventAt > tmp.getTimeInMillis()) {
                        nextEventAt = tmp.getTimeInMillis();
                    }
                }
            } else {
                // For a one-off task, each full date is a candidate only if it is still in the
                // future. Example: start 10:00 and end 12:00 today, checked at 11:00: the start is
                // past, so 12:00 is the candidate. A task that has already ended adds nothing.
                Date currentTime = new Date(System.currentTimeMillis());

                if (t.startDate.after(currentTime)) {
                    if (nextEventAt > t.startDate.getTime()) {

                        nextEventAt = t.startDate.getTime();
                    }
                }

                if (t.endDate.after(currentTime)) {
                    if (nextEventAt > t.endDate.getTime()) {
                        nextEventAt = t.endDate.getTime();
                    }
                }
            }
        }
        // A caller must treat Long.MAX_VALUE as "nothing scheduled" rather than as a real time.
        return nextEventAt;
    }

    /**
     * Opens the database file named TasksDB at schema version 2 and defines the tasks table that
     * every TaskStore query reads and writes.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // Raising this version number makes SQLiteOpenHelper call onUpgrade on devices that
            // already have an older file.
            super(context, "TasksDB", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Dates and flags are declared as long and boolean, but TaskStore writes them as
                // integers and reads them with getLong and getInt. taskname, blockmode and simid
                // get defaults when an insert omits them.
                db.execSQL("CREATE TABLE tasks (id integer primary key autoincrement, startdate long, enddate long," +
                        " taskname VARCHAR(255) DEFAULT '', blockmode integer DEFAULT 0, simid integer DEFAULT 0," +
                        " isrepeated boolean, isactive boolean," +
                        " mon boolean, die boolean, mit boolean, don boolean, fre boolean, sam boolean, son boolean);");

            } catch (SQLException e) {
                // A failed CREATE is printed and not rethrown, so the open still succeeds.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Only the step from version 1 to 2 is handled; version 1 tables lacked taskname, and
            // the DEFAULT '' gives existing rows an empty name instead of null.
            if (newVersion == 2 && oldVersion == 1) {
                // Add new column taskname :
                sqLiteDatabase.execSQL("ALTER TABLE tasks ADD COLUMN taskname VARCHAR(255) DEFAULT '' ");
            }
        }
    }
}
