/*
 * Binds TaskListFragment's current task list to list rows. Each call reads fragment.tasks afresh,
 * so replacing that list and calling notifyDataSetChanged is enough to refresh. The row's switch
 * saves the task through the fragment's store, and a row tap reopens the task via openTask.
 * window() turns a task's schedule into the row's second line.
 */
package app.tasks.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.model.TaskItem;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;

/**
 * Rows of TaskListFragment's tasks: name, window or weekdays, block mode and the active switch.
 */
public class TaskListAdapter extends BaseAdapter {

    public final TaskListFragment fragment;

    public TaskListAdapter(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Task ids serve as the row ids.
        return fragment.tasks.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        // A recycled row keeps its old listeners, which are all replaced below.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.tasks_listitem, parent, false);
        final TaskItem task = fragment.tasks.get(position);

        ((TextView) row.findViewById(R.id.tasks_listitem_name)).setText(task.taskName);
        ((TextView) row.findViewById(R.id.tasks_listitem_window)).setText(window(context, task));
        ((TextView) row.findViewById(R.id.tasks_listitem_blockmode)).setText(context.getResources().getStringArray(R.array.filter_blockmodes_short)[task.blockMode]);
        // blockMode indexes both the short-name array and this icon array, so it must be a valid
        // index in each; a missing icon yields resource 0.
        TypedArray icons = context.getResources().obtainTypedArray(R.array.filter_blockmodes_icons);
        ((ImageView) row.findViewById(R.id.tasks_listitem_icon)).setImageResource(icons.getResourceId(task.blockMode, 0));
        // A TypedArray must be recycled once read.
        icons.recycle();

        final SwitchCompat active = row.findViewById(R.id.tasks_listitem_active);
        active.setChecked(task.active);
        // This is a click listener rather than a checked-change one, so the setChecked above on a
        // recycled row never writes to the store. The task object is changed in place, saved, and
        // the notification is refreshed.
        active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.active = active.isChecked();
                fragment.store.updateTask(task);
                BackgroundServiceNotificationUtility.updateNotification(context, false);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openTask(task.id, task.repeated);
            }
        });
        return row;
    }

    /**
     * Start and end date and time of a single task; the weekdays and times of a repeated one.
     */
    public static String window(Context context, TaskItem t) {
        java.text.DateFormat time = DateFormat.getTimeFormat(context);
        if (!t.repeated) {
            java.text.DateFormat date = DateFormat.getDateFormat(context);
            // A single task shows full date and time at both ends, in the device's own date and
            // time formats.
            return date.format(t.startDate) + " " + time.format(t.startDate) + " - " + date.format(t.endDate) + " " + time.format(t.endDate);
        }
        // days and names share the Monday-to-Sunday order. Each ticked day is added with a
        // trailing space, and only the time of day of both dates is used. For example, Monday and
        // Friday ticked from 08:00 to 12:00 gives two day labels followed by "08:00 - 12:00".
        boolean[] days = {t.monday, t.tuesday, t.wednesday, t.thursday, t.friday, t.saturday, t.sunday};
        int[] names = {R.string.tasks_mo, R.string.tasks_di, R.string.tasks_mi, R.string.tasks_do, R.string.tasks_fr, R.string.tasks_sa, R.string.tasks_so};
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < days.length; i++) {
            if (days[i]) text.append(context.getString(names[i])).append(' ');
        }
        return text + time.format(t.startDate) + " - " + time.format(t.endDate);
    }
}
