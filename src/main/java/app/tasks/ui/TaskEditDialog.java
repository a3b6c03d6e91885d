/*
 * Full-screen dialog that creates or edits a repeated task. onCreate opens a TaskStore and loads
 * the task whose id arrives in the arguments, and onCreateView fills the name, block-mode spinner,
 * time fields and weekday toggles from it or from defaults. SaveClickListener writes the widgets
 * back, inserts or updates the task, logs an analytics event, refreshes the notification and
 * dismisses. Times live as text in sdf's pattern and are parsed back with the same sdf. Every
 * dismissal sends message 0 to the handler, and onDestroy closes the store.
 */
package app.tasks.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import app.database.TaskStore;
import app.model.TaskItem;
import app.setup.CustomToast;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskEditDialog extends DialogFragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Argument ids of zero or below, including a missing key, count as absent.
     */
    public static final int DEFAULT_ID = 0;
    public Handler handler;
    public TaskStore store;
    /**
     * Stays 1 unless the arguments carry a positive "simid".
     */
    public int simid = 1;
    /**
     * Null means the dialog creates a new task: the delete item is hidden and saving inserts
     * instead of updates.
     */
    public TaskItem task = null;
    /**
     * Assigned in onCreateView, so updateEndHint, the pickers and saving all depend on the view
     * having been built first.
     */
    public SimpleDateFormat sdf = null;
    public TextView startTime = null;
    public TextView endTime = null;
    /**
     * The seven toggles run Monday to Sunday and map one-to-one to task.monday through
     * task.sunday, both when loading and when saving.
     */
    public ToggleButton mo = null;
    public ToggleButton di = null;
    public ToggleButton mi = null;
    public ToggleButton don = null;
    public ToggleButton fr = null;
    public ToggleButton sa = null;
    public ToggleButton so = null;
    public Spinner defaultBlockmode = null;
    public Button saveButton = null;
    public EditText name;
    public TextView endHint;

    public TaskEditDialog(Handler handler) {
        this.handler = handler;
    }

    /**
     * Used when the system restores the dialog after a rotation or a restart; onCreate then takes
     * the handler of the task list that holds it.
     */
    public TaskEditDialog() {
    }

    /**
     * Both texts parse to times on the same base day, so start after end means the range crosses
     * midnight. For example, 22:00 to 06:00 shows "+1D", while 08:00 to 17:00 or equal times hide
     * it. Text that does not parse also hides the hint.
     */
    public void updateEndHint() {
        try {
            Date parsedDate1 = sdf.parse(startTime.getText() + "");
            Date parsedDate2 = sdf.parse(endTime.getText() + "");

            if (parsedDate1.after(parsedDate2)) {
                //Nachste Tag
                endHint.setText("+1D");
                endHint.setVisibility(View.VISIBLE);
            } else {
                endHint.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            endHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // After a restore the handler is missing, so it is taken from the parent fragment, which
        // must be a TaskListFragment.
        if (handler == null) {
            handler = ((TaskListFragment) getParentFragment()).handler;
        }
        // The store stays open for the fragment's whole life and is closed in onDestroy.
        store = new TaskStore(getContext());
        store.open();

        // The default of DEFAULT_ID lets a missing key fall through as "no task" instead of
        // loading id 0.
        if ((arguments != null) && (arguments.getInt("taskid", DEFAULT_ID) > 0)) {
            task = store.getTask(arguments.getInt("taskid"));
        }

        if ((arguments != null) && (arguments.getInt("simid", DEFAULT_ID) > 0)) {
            simid = arguments.getInt("simid");
        }
        // Called in onCreate so the style applies before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the fragment view
        View v = inflater.inflate(R.layout.filter_tasks_repeateddialog, container, false);

        // Load the toolbar
        Toolbar toolbar = v.findViewById(R.id.tasks_singledialog_toolbar);
        toolbar.inflateMenu(R.menu.singletask);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Close the fragment
                TaskEditDialog.this.dismiss();
            }
        });
        toolbar.setTitle("");
        ActionMenuItemView deleteItem = toolbar.findViewById(R.id.task_listitem_dialog_delete);
        ActionMenuItemView saveItem = toolbar.findViewById(R.id.task_listitem_dialog_save);
        // A new task has no record to delete, and onMenuItemClick's delete branch reads task.id.
        if (task == null) deleteItem.setVisibility(View.GONE);

        // The pattern matches what onTimeSet writes: the 24-hour "%02d:%02d" text parses with
        // HH:mm, and the 12-hour text is produced by sdf itself.
        if (DateFormat.is24HourFormat(getContext())) {
            sdf = new SimpleDateFormat("HH:mm");
        } else {
            sdf = new SimpleDateFormat("hh:mm aa");
        }

        defaultBlockmode = v.findViewById(R.id.tasks_repeateddialog_defaultfilter);

        // Rows are built entirely in BlockModeSpinnerAdapter.createItemView, so the resource id
        // passed here is not used to render them.
        BlockModeSpinnerAdapter spinnerAdapter = new BlockModeSpinnerAdapter(getContext(), R.drawable.arrow_left, getResources().getStringArray(R.array.filter_blockmodes));
        defaultBlockmode.setAdapter(spinnerAdapter);

        if (task != null) {
            // The stored blockMode is a spinner position, the same value saving reads back with
            // getSelectedItemPosition.
            defaultBlockmode.setSelection(task.blockMode);
        } else {
            defaultBlockmode.setSelection(5);
        }

        name = v.findViewById(R.id.tasks_repeateddialog_taskname);
        if ((task != null) && (task.taskName != null)) {
            name.setText(task.taskName);
        } else {
            name.setText("");
        }

        startTime = v.findViewById(R.id.tasks_repeateddialog_starttime);
        endTime = v.findViewById(R.id.tasks_repeateddialog_endtime);
        endHint = v.findViewById(R.id.tasks_repeateddialog_endhint);

        RelativeLayout endTimeBox = v.findViewById(R.id.tasks_repeateddialog_endtimebox);

        // A new task defaults to now until two hours later. For example, 21:30 gives 23:30, while
        // 23:00 gives 01:00, which then shows "+1D".
        if (task == null) {
            Date now = new Date();
            startTime.setText("" + sdf.format(now));

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(now);
            calendar2.add(Calendar.HOUR_OF_DAY, 2);
            endTime.setText("" + sdf.format(calendar2.getTime()));
        } else {
            startTime.setText("" + sdf.format(task.startDate));
            endTime.setText("" + sdf.format(task.endDate));
        }

        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the field's time. Only hour and minute are read from the
                // parsed date, and on a parse failure the Calendar keeps the current time.
                Calendar now = Calendar.getInstance();
                try {
                    now.setTime(sdf.parse(startTime.getText() + ""));
                } catch (ParseException e) {
                    // fall back to the current time
                }
                TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (DateFormat.is24HourFormat(getContext())) {
                            startTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        } else {
                            // In 12-hour mode the chosen time is placed into today's Calendar only
                            // so sdf can format it; for example 14:05 becomes "02:05" with the
                            // locale's afternoon marker.
                            Calendar datetime = Calendar.getInstance();

                            datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);

                            datetime.set(Calendar.MINUTE, minute);

                            startTime.setText(sdf.format(datetime.getTime()));
                        }
                        // The end hint must be recomputed after every start or end change.
                        updateEndHint();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));
                try {
                    tpd.show();
                } catch (Exception e) {
                    // ignore failures to show the picker
                }
            }
        });

        // The listener is on the whole end-time box, not just the text view.
        endTimeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                try {
                    now.setTime(sdf.parse(endTime.getText() + ""));
                } catch (ParseException e) {
                    // fall back to the current time
                }

                // Without a context, for example after the fragment is detached, no picker can be
                // built, so an error toast is shown instead.
                if (getContext() == null) {
                    CustomToast.makeText(getActivity(), R.string.slide_error_title, Toast.LENGTH_LONG).toast.show();
                    return;
                }

                TimePickerDialog tpd = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        if (DateFormat.is24HourFormat(getContext())) {
                            endTime.setText(String.format("%02d:%02d", hourOfDay, minute));
                        } else {
                            Calendar datetime = Calendar.getInstance();

                            datetime.set(Calendar.HOUR_OF_DAY, hourOfDay);

                            datetime.set(Calendar.MINUTE, minute);

                            endTime.setText(sdf.format(datetime.getTime()));
                        }
                        updateEndHint();
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));

                try {
                    tpd.show();
                } catch (Exception e) {
                    // ignore failures to show the picker
                }
            }
        });

        // Sets the hint for the loaded or default times before the user touches anything.
        updateEndHint();

        mo = v.findViewById(R.id.tasks_repeateddialog_mo);
        di = v.findViewById(R.id.tasks_repeateddialog_di);
        mi = v.findViewById(R.id.tasks_repeateddialog_mi);
        don = v.findViewById(R.id.tasks_repeateddialog_do);
        fr = v.findViewById(R.id.tasks_repeateddialog_fr);
        sa = v.findViewById(R.id.tasks_repeateddialog_sa);
        so = v.findViewById(R.id.tasks_repeateddialog_so);

        // For a new task the toggles keep the layout's initial state.
        if (task != null) {
            mo.setChecked(task.monday);
            di.setChecked(task.tuesday);
            mi.setChecked(task.wednesday);
            don.setChecked(task.thursday);
            fr.setChecked(task.friday);
            sa.setChecked(task.saturday);
            so.setChecked(task.sunday);
        }

        // Save button
        SaveClickListener onSaveClkLtr = new SaveClickListener();

        saveButton = v.findViewById(R.id.tasks_repeateddialog_savebottom);
        saveButton.setOnClickListener(onSaveClkLtr);

        saveItem.setOnClickListener(onSaveClkLtr);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Make the dialog full screen
        Dialog d = getDialog();
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether from close, delete or save, so the owner learns of
        // each one.
        handler.sendEmptyMessage(0);

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances store.open() from onCreate.
        store.helper.close();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // The save branch returns false without saving; saving happens through the
        // SaveClickListener set on the save item's view. The delete branch requires a loaded task.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Close the popup
                dismiss();
                break;
            case R.id.task_listitem_dialog_save:
                Log.d("it.beltanex.LOG", "Save " + task.id);
                return false;
            case R.id.task_listitem_dialog_delete:
                Log.d("it.beltanex.LOG", "Delete " + task.id);
                // dismiss() after deleting also triggers onDismiss, which messages the handler.
                store.deleteTask(task.id);      //Java: Hier macht cihn dann Dismiss!
                dismiss();
                return true;
        }
        return true;
    }

    /**
     * Save button listener
     */
    public class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Set when this click creates the TaskItem, and later chooses insert over update.
            boolean neuanlage = false;

            boolean uncheck = true;
            // At least one weekday must be checked; otherwise a toast is shown and the dialog
            // stays open with nothing saved.
            if ((mo.isChecked()) || (di.isChecked()) || (mi.isChecked()) || (don.isChecked()) || (fr.isChecked()) || (sa.isChecked()) || (so.isChecked()))
                uncheck = false;
            if (uncheck) {
                //Fehler
                CustomToast.makeText(getContext(), getContext().getResources().getString(R.string.tasks_repeadteddialog_minimum1weekday), Toast.LENGTH_LONG).toast.show();
                return;
            }

            if (task == null) {
                task = new TaskItem();
                neuanlage = true;
            }

            // A parse failure leaves the earlier start and end values unchanged. The stored dates
            // carry only a time of day on sdf's base day.
            try {
                task.startDate = sdf.parse(startTime.getText() + "");
                task.endDate = sdf.parse(endTime.getText() + "");
            } catch (ParseException e) {
                // keep the previous times
            }
            task.blockMode = defaultBlockmode.getSelectedItemPosition();
            // Saving always marks the task active, even if it was inactive before.
            task.active = true;
            task.simId = simid;
            task.taskName = name.getText().toString();

            task.monday = mo.isChecked();
            task.tuesday = di.isChecked();
            task.wednesday = mi.isChecked();
            task.thursday = don.isChecked();
            task.friday = fr.isChecked();
            task.saturday = sa.isChecked();
            task.sunday = so.isChecked();

            task.repeated = true;     //Repeated Task!

            // Both branches log the same fields, differing only in the event name. TaskCount is
            // read after the write, so it includes the saved task. Any exception from analytics is
            // caught and logged so it cannot stop the save from finishing.
            if (neuanlage) {
                store.insertTask(task);
                try {
                    Bundle params2 = new Bundle();
                    params2.putString("item_id", "userevent");
                    params2.putString("SIMID", task.simId + "");
                    params2.putString("Montag", task.monday + "");
                    params2.putString("Dienstag", task.tuesday + "");
                    params2.putString("Mittwoch",task.wednesday + "");
                    params2.putString("Donnerstag", task.thursday + "");
                    params2.putString("Freitag", task.friday + "");
                    params2.putString("Samstag", task.saturday + "");
                    params2.putString("Sonntag", task.sunday + "");
                    params2.putString("TaskCount", store.getTasksForSim(simid).size() + "");
                    params2.putString("Blockmode", task.blockMode + "");
                    params2.putString("Locale", getResources().getConfiguration().locale + "");
                    params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RepeatedTaskCreate");
                    MainActivity.firebaseAnalytics.logEvent("RepeatedTaskCreate", params2);
                    Log.d("it.beltanex.LOG", "SingleTaskCreate send!");
                } catch (Exception e) {
                    Log.d("it.beltanex.LOG", "Firebase Ex: " + e.getMessage());
                }
            } else {
                store.updateTask(task);
                try {
                    Bundle params2 = new Bundle();
                    params2.putString("item_id", "userevent");
                    params2.putString("SIMID", task.simId + "");
                    params2.putString("Montag", task.monday + "");
                    params2.putString("Dienstag", task.tuesday + "");
                    params2.putString("Mittwoch",task.wednesday + "");
                    params2.putString("Donnerstag", task.thursday + "");
                    params2.putString("Freitag", task.friday + "");
                    params2.putString("Samstag", task.saturday + "");
                    params2.putString("Sonntag", task.sunday + "");
                    params2.putString("TaskCount", store.getTasksForSim(simid).size() + "");
                    params2.putString("Blockmode", task.blockMode + "");
                    params2.putString("Locale", getResources().getConfiguration().locale + "");
                    params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RepeatedTaskUpdate");
                    MainActivity.firebaseAnalytics.logEvent("RepeatedTaskUpdate", params2);
                    Log.d("it.beltanex.LOG", "RepeatedTaskUpdate send!");
                } catch (Exception e) {
                    Log.d("it.beltanex.LOG", "Firebase Ex: " + e.getMessage());
                }
            }

            // The notification is refreshed only after the store has been written; then dismiss()
            // closes the dialog and messages the handler.
            BackgroundServiceNotificationUtility.updateNotification(getContext(), false);
            TaskEditDialog.this.dismiss();
        }
    }
}
