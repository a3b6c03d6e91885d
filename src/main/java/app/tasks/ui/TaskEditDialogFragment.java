/*
 * Full-screen dialog that creates or edits one timed task. onCreate opens a TaskStore and either
 * loads the task named by the "taskid" argument or defaults the range to now through four hours
 * later; it also picks up the sim id. onCreateView fills the toolbar, block-mode spinner, name
 * field and the start and end labels from that state. Tapping a date opens a date picker and then
 * a time picker; each step rewrites startDate or endDate and refreshes the "+ND" duration label.
 * SaveClickListener checks the range, inserts or updates the task, refreshes the notification and
 * dismisses. Every dismissal sends empty message 0 to the handler, and onDestroy closes the
 * store's helper.
 */
package app.tasks.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.database.TaskStore;
import app.model.TaskItem;
import app.setup.CustomToast;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskEditDialogFragment extends DialogFragment implements Toolbar.OnMenuItemClickListener {
    /**
     * Fallback value when the "taskid" or "simid" argument is missing; only ids above it count as
     * given.
     */
    public static final int DEFAULT_ID = 0;
    /**
     * Receives message 0 on every dismissal; it comes from the constructor or, after a restore,
     * from the parent TaskListFragment.
     */
    public Handler handler;
    public EditText taskNameInput;
    /**
     * Stays 1 unless a positive "simid" argument is given; it is copied into the task on save.
     */
    public int simId = 1;
    /**
     * Null while creating a task; null also hides the delete action, and save then builds a new
     * TaskItem.
     */
    public TaskItem task = null;
    /**
     * Two-line day and time pattern, chosen in onCreateView from the device's 24-hour setting.
     */
    public SimpleDateFormat dateFormat = null;
    public TextView startTimeView = null;
    public TextView endTimeView = null;
    public TaskStore taskRepository;
    public Spinner blockModeSpinner = null;
    public Button saveButton = null;

    /**
     * Working copies of the range: the pickers change these, and only a successful save writes
     * them into task.
     */
    public Date startDate = null;
    public Date endDate = null;

    public TextView durationView = null;
    /**
     * Holds only the start-date picker; the end-date picker is a local variable.
     */
    public DatePickerDialog datePickerDialog = null;

    /**
     * Takes the handler that is notified when the dialog is dismissed.
     */
    public TaskEditDialogFragment(Handler handler) {
        super();
        this.handler = handler;
    }

    /**
     * Used when the system restores the dialog after a rotation or a restart; onCreate then takes
     * the handler of the task list that holds it.
     */
    public TaskEditDialogFragment() {
        super();
    }

    /**
     * Counts how many calendar days the range spans and shows it as "+ND", or hides the label when
     * it spans none.
     */
    public void updateDurationLabel() {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        endCal.set(Calendar.HOUR_OF_DAY, 23);
        endCal.set(Calendar.MINUTE, 59);
        long diff = endCal.getTimeInMillis() - startCal.getTimeInMillis();
        // Start is moved to 00:00 of its day and end to 23:59 of its day, so partial days count as
        // whole days. Example: start 10 May 14:00 and end 12 May 09:00 give just under 3 days of
        // difference, and integer division yields 2, so the label shows "+2D".
        int days = (int) (diff / (24 * 60 * 60 * 1000));
        // The label is hidden when end is not after start, or when both fall on the same day (days
        // is 0).
        if (startDate.before(endDate) && days > 0) {
            durationView.setText("+" + days + "D");
            durationView.setVisibility(View.VISIBLE);
        } else {
            durationView.setVisibility(View.GONE);
        }

    }

    /**
     * Runs before onCreateView, so task, startDate, endDate and simId are ready when the views are
     * filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The no-argument constructor leaves handler null, so in that case the parent fragment has
        // to be a TaskListFragment for this cast to work.
        if (handler == null) {
            handler = ((TaskListFragment) getParentFragment()).handler;
        }
        // The store stays open for the fragment's whole life and is closed in onDestroy.
        taskRepository = new TaskStore(getContext());
        taskRepository.open();
        // An id above DEFAULT_ID means edit mode, and the range is taken from the stored task.
        if (args != null && args.getInt("taskid", DEFAULT_ID) > 0) {
            //edit task
            task = taskRepository.getTask(args.getInt("taskid"));
            startDate = task.startDate;
            endDate = task.endDate;
        } else {
            // New task: opened at 09:30, the range defaults to 09:30 through 13:30; late in the
            // evening the end moves into the next day.
            Calendar start = Calendar.getInstance();
            startDate = start.getTime();
            start.add(Calendar.HOUR_OF_DAY, 4);
            endDate = start.getTime();
        }
        if (args != null && args.getInt("simid", DEFAULT_ID) > 0) {
            simId = args.getInt("simid");
        }

        // normal dialog style with the full screen theme
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Builds the form from the state set in onCreate and wires both date pickers and both save
     * controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_tasks_singledialog, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.tasks_singledialog_toolbar);
        toolbar.inflateMenu(R.menu.singletask);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        toolbar.setTitle("");

        // The toolbar's delete and save entries are fetched as views so that delete can be hidden
        // and save can share the bottom button's listener.
        TextView deleteItem = (ActionMenuItemView) toolbar.findViewById(R.id.task_listitem_dialog_delete);
        TextView saveItem = (ActionMenuItemView) toolbar.findViewById(R.id.task_listitem_dialog_save);
        // Delete is offered only when an existing task is being edited.
        if (task == null) {
            deleteItem.setVisibility(View.GONE);
        }

        // The newline puts the time under the date in each label, and the hour pattern follows the
        // device's 12- or 24-hour setting.
        if (DateFormat.is24HourFormat(getContext())) {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy \nHH:mm");
        } else {
            dateFormat = new SimpleDateFormat("dd.MM.yyyy \nhh:mm aa");
        }
        blockModeSpinner = (Spinner) view.findViewById(R.id.tasks_repeateddialog_defaultfilter);
        // The selected spinner position is what save stores in task.blockMode, and editing
        // restores it here.
        blockModeSpinner.setAdapter(new BlockModeSpinnerAdapter(getContext(), R.drawable.arrow_left, getResources().getStringArray(R.array.filter_blockmodes)));
        if (task != null) {
            blockModeSpinner.setSelection(task.blockMode);
        } else {
            // New tasks start at position 5 of the block-mode array.
            blockModeSpinner.setSelection(5);
        }

        taskNameInput = (EditText) view.findViewById(R.id.tasks_singledialog_taskname);
        if (task != null && task.taskName != null) {
            taskNameInput.setText(task.taskName);
        } else {
            taskNameInput.setText("");
        }

        startTimeView = (TextView) view.findViewById(R.id.tasks_repeateddialog_starttime);
        endTimeView = (TextView) view.findViewById(R.id.tasks_repeateddialog_endtime);
        durationView = (TextView) view.findViewById(R.id.tasks_repeateddialog_endhint);
        RelativeLayout endDateBox = (RelativeLayout) view.findViewById(R.id.tasks_repeateddialog_endtimebox);

        startTimeView.setText(new StringBuilder("").append(dateFormat.format(startDate)).toString());
        endTimeView.setText(new StringBuilder("").append(dateFormat.format(endDate)).toString());


        // Shows the day count for the initial range before any picker is opened.
        updateDurationLabel();

        // The start is picked in two steps: a date picker opened on the current start date, then a
        // time picker set to the current start time.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(startDate);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Only the date fields change at this step, so the previous time of day is
                        // kept until the time picker sets a new one.
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(startDate);
                        calendar1.set(Calendar.DATE, dayOfMonth);
                        calendar1.set(Calendar.MONTH, month);
                        calendar1.set(Calendar.YEAR, year);
                        startDate = calendar1.getTime();
                        startTimeView.setText(new StringBuilder("").append(dateFormat.format(startDate)).toString());
                        // The label and duration update straight after the date step, so
                        // cancelling the time picker still leaves the new date in place.
                        updateDurationLabel();

                        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar1.get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                Calendar c = Calendar.getInstance();
                                c.setTime(startDate);
                                c.set(Calendar.HOUR_OF_DAY, hour);
                                c.set(Calendar.MINUTE, minute);
                                startDate = c.getTime();

                                startTimeView.setText(new StringBuilder("").append(dateFormat.format(startDate)).toString());
                                //Update Duration info label
                                updateDurationLabel();
                            }
                        }, hour, minute, DateFormat.is24HourFormat(getContext()));
                        // An exception while showing the picker is ignored; the date change
                        // already stands.
                        try {
                            timePickerDialog.show();
                        } catch (Exception ex) {
                        }
                    }
                }, year, month, day);
                // The start date cannot be set past the end date, but the time picker has no such
                // limit, so save checks the order again.
                datePickerDialog.getDatePicker().setMaxDate(endDate.getTime());
                try {
                    datePickerDialog.show();
                } catch (Exception ex) {
                }


            }
        });


        // The whole end box is clickable, and it follows the same date-then-time steps as the
        // start.
        endDateBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTime(endDate);
                        calendar1.set(Calendar.DATE, dayOfMonth);
                        calendar1.set(Calendar.MONTH, month);
                        calendar1.set(Calendar.YEAR, year);
                        endDate = calendar1.getTime();
                        endTimeView.setText(new StringBuilder("").append(dateFormat.format(endDate)).toString());
                        //Update Duration info label
                        updateDurationLabel();

                        int hour = calendar1.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar1.get(Calendar.MINUTE);

                        // Without a context no time picker can be built, so an error toast is
                        // shown and the new end date keeps its old time.
                        Context context = getContext();
                        if (context == null) {
                            CustomToast.makeText(getActivity(), R.string.slide_error_title, Toast.LENGTH_LONG).toast.show();
                            return;
                        }
                        TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                                Calendar c = Calendar.getInstance();
                                c.setTime(endDate);
                                c.set(Calendar.HOUR_OF_DAY, hour);
                                c.set(Calendar.MINUTE, minute);
                                endDate = c.getTime();

                                endTimeView.setText(new StringBuilder("").append(dateFormat.format(endDate)).toString());
                                //Update Duration info label
                                updateDurationLabel();

                            }
                        }, hour, minute, DateFormat.is24HourFormat(context));
                        try {
                            timePickerDialog.show();
                        } catch (Exception ex) {
                        }
                    }
                }, year, month, day);
                // Mirrors the start picker: dates before the start cannot be chosen for the end.
                datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
                try {
                    datePickerDialog.show();
                } catch (Exception ex) {
                }

            }
        });

        /**
         * Update Duration info label
         */
        updateDurationLabel();

        // One listener serves both the bottom button and the toolbar save entry, so both paths
        // validate and save in the same way.
        SaveClickListener saveListener = new SaveClickListener();
        saveButton = (Button) view.findViewById(R.id.tasks_repeateddialog_savebottom);
        saveButton.setOnClickListener(saveListener);
        saveItem.setOnClickListener(saveListener);


        return view;
    }

    /**
     * The layout is set once the dialog has started so that it fills the screen; getDialog is null
     * when the fragment is not shown as a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Message 0 goes out whatever closed the dialog: save, delete, the close icon or the system.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        handler.sendEmptyMessage(0);
        super.onDismiss(dialog);
    }

    /**
     * Closes the database helper of the store opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        taskRepository.helper.close();
    }

    /**
     * Delete removes the stored task and closes the dialog; save only logs and returns false,
     * leaving the saving to SaveClickListener.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Delete is visible only when task is non-null, so task.id is available here.
            case R.id.task_listitem_dialog_delete:
                Log.d("it.appdev.LOG","Delete "+task.id);
                taskRepository.deleteTask(task.id);
                dismiss();
                break;
            case R.id.task_listitem_dialog_save:
                Log.d("it.appdev.LOG","Save "+task.id);
                return false;
            // Closes without saving anything.
            case android.R.id.home:
                this.dismiss();
                //close the dialog
                break;
        }
        return true;
    }

    /**
     * Checks the range, copies the form into task, stores it and closes the dialog; invalid input
     * shows a toast and leaves the dialog open.
     */
    public class SaveClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Equal start and end are rejected as well, since before is strict.
            if (startDate.before(endDate)) { //checks order of start / end date
                // an end date in the past is rejected
                if (endDate.before(new Date(System.currentTimeMillis()))) {
                    CustomToast.makeText(getContext(), TaskEditDialogFragment.this.getString(R.string.tasks_invaliddate_alreadyhappened), Toast.LENGTH_LONG).toast.show();
                    Log.d("it.appdev.LOG", getString(R.string.task_singleadd_errorstartend));
                    return;
                }
                // A null task means a new TaskItem is built and inserted instead of updated.
                boolean newTask = false;
                if (task == null) {
                    task = new TaskItem();
                    newTask = true;

                }
                // Saving always marks the task as active and not deleted, whatever its earlier
                // state.
                task.startDate = startDate;
                task.endDate = endDate;
                task.blockMode = blockModeSpinner.getSelectedItemPosition();
                task.deleted = false;
                task.taskName = taskNameInput.getText().toString();
                task.simId = simId;
                task.active=true;
                if (newTask) {
                    taskRepository.insertTask(task);

                    //Firebase Analytics
                    try {
                        // The task count is read after the insert, so it includes the new task;
                        // any exception here is only logged, because the task has already been
                        // stored.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "userevent");
                        bundle.putString("SIMID", "" + task.simId);
                        List<TaskItem> allTasks = taskRepository.getTasksForSim(simId);
                        bundle.putString("TaskCount", "" + allTasks.size());
                        bundle.putString("Blockmode", "" + task.blockMode);
                        bundle.putString("Locale", "" + getResources().getConfiguration().locale);
                        bundle.putString("content_type", "SingleTaskCreate");
                        MainActivity.firebaseAnalytics.logEvent("SingleTaskCreate", bundle);
                        Log.d("it.appdev.LOG", "" + "SingleTaskCreate send!");
                    } catch (Exception exx) {
                        Log.d("it.appdev.LOG", "" + "Firebase Ex: " + exx.getMessage());
                    }

                } else {
                    taskRepository.updateTask(task); //updates in database with new values
                    //Firebase Analytics
                    try {
                        // Same event fields as for a new task, sent under the update event name.
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", "userevent");
                        bundle.putString("SIMID", "" + task.simId);
                        List<TaskItem> allTasks = taskRepository.getTasksForSim(simId);
                        bundle.putString("TaskCount", "" + allTasks.size());
                        bundle.putString("Blockmode", "" + task.blockMode);
                        bundle.putString("Locale", "" + getResources().getConfiguration().locale);
                        bundle.putString("content_type", "SingleTaskUpdate");
                        MainActivity.firebaseAnalytics.logEvent("SingleTaskUpdate", bundle);
                        Log.d("it.appdev.LOG", "" + "SingleTaskUpdate send!");
                    } catch (Exception exx) {
                        Log.d("it.appdev.LOG", "" + "Firebase Ex: " + exx.getMessage());
                    }
                }

                // The notification is refreshed after the store changes and before dismiss sends
                // the handler message.
                BackgroundServiceNotificationUtility.updateNotification(getContext(), false);
                dismiss();

            } else {
                // Reached when the end is not after the start; the dialog stays open for
                // correction.
                CustomToast.makeText(getContext(), TaskEditDialogFragment.this.getString(R.string.task_singleadd_errorstartend), Toast.LENGTH_LONG).toast.show();
                Log.d("it.appdev.LOG", getString(R.string.task_singleadd_errorstartend));
            }
        }
    }
}
