/*
 * Shows and manages the tasks of the selected SIM. onCreateView opens the TaskStore, wires the
 * list, the optional SIM tabs and the add menu, and then loads. loadTasks replaces tasks for
 * simId, and the adapter re-reads that list. New or tapped tasks open an edit dialog that posts
 * message 0 to handler when it closes, which reloads the list.
 */
package app.tasks.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.database.TaskStore;
import app.model.TaskItem;
import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;

import java.util.ArrayList;

/**
 * The tasks page: the tasks of one SIM (a tab per SIM in dual-SIM mode) with their active
 * switches; the add button unfolds the choice of a single or a repeated task.
 */
public class TaskListFragment extends Fragment {

    public TaskStore store;
    /**
     * SIM 1 until a tab changes it, as tab position + 1.
     */
    public int simId = 1;
    public ArrayList<TaskItem> tasks = new ArrayList<>();
    public TaskListAdapter adapter;
    public ListView listView;
    public View singleTaskLayout;
    public View repeatedTaskLayout;
    public boolean menuExpanded = false;

    /**
     * The task dialogs send message 0 when they close, saved or not.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Skips the reload once the fragment no longer has a context.
            if (msg.what == 0 && getContext() != null) loadTasks();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tasks_frag, container, false);

        // A new store is opened on each view creation, and it must be open before loadTasks below.
        store = new TaskStore(getContext());
        store.open();

        listView = view.findViewById(R.id.tasks_list);
        // The empty view shows while the adapter has no tasks.
        listView.setEmptyView(view.findViewById(R.id.tasks_noitems));
        adapter = new TaskListAdapter(this);
        listView.setAdapter(adapter);

        SharedPreferences prefs = getContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
        // A value of 2 turns on the SIM tabs. With the default 1 the tabs stay hidden and only SIM
        // 1's tasks show.
        if (prefs.getInt("DualSimModeByIntro", 1) == 2) {
            TabLayout tabs = view.findViewById(R.id.tasks_simtabs);
            tabs.addTab(tabs.newTab().setText(OngoingCallActivity.getSimName(getContext(), 1)));
            tabs.addTab(tabs.newTab().setText(OngoingCallActivity.getSimName(getContext(), 2)));
            tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Position 0 maps to SIM 1 and position 1 to SIM 2.
                    simId = tab.getPosition() + 1;
                    loadTasks();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            tabs.setVisibility(View.VISIBLE);
        }

        singleTaskLayout = view.findViewById(R.id.tasks_add_single);
        repeatedTaskLayout = view.findViewById(R.id.tasks_add_repeated);
        view.findViewById(R.id.tasks_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        singleTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTask(false);
            }
        });
        repeatedTaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTask(true);
            }
        });

        // The first load, for SIM 1.
        loadTasks();
        return view;
    }

    public void loadTasks() {
        // Reads from the store each time instead of patching the current list.
        tasks = store.getTasksForSim(simId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Unfolds or folds the two task types; folding hides them when its animation ends.
     */
    public void toggleMenu() {
        menuExpanded = !menuExpanded;
        if (menuExpanded) {
            singleTaskLayout.setVisibility(View.VISIBLE);
            repeatedTaskLayout.setVisibility(View.VISIBLE);
            // The animator keeps its last listener, so the AnimatorHideListener set by a fold is
            // cleared here; otherwise it would also run when this unfold ends. Only
            // singleTaskLayout carries it.
            singleTaskLayout.animate().alpha(1f).setListener(null);
            repeatedTaskLayout.animate().alpha(1f);
        } else {
            singleTaskLayout.animate().alpha(0f).setListener(new AnimatorHideListener(this));
            repeatedTaskLayout.animate().alpha(0f);
        }
    }

    /**
     * Without the "unlimited_tasks" purchase a SIM keeps at most two tasks.
     */
    public void addTask(boolean repeated) {
        // The menu is open whenever a choice is tapped, so this folds it before any dialog
        // appears.
        toggleMenu();
        // The count comes from the store rather than the shown list. With two tasks on SIM 2 and
        // no purchase, a third is refused.
        if (store.getTasksForSim(simId).size() >= 2 && !MainActivity.getBillingProcessor(getContext()).isPurchased("unlimited_tasks")) {
            // The positive button is built with a null listener and given one after show(). A
            // listener set on the button directly overrides the builder's automatic dismiss, which
            // leaves the dialog to PremiumNavigationListener.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.tasks_limit_title)
                    .setMessage(R.string.tasks_limit_message)
                    .setPositiveButton(R.string.tasks_limit_premium, null)
                    .show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PremiumNavigationListener(this, dialog));
            return;
        }
        openTask(0, repeated);
    }

    /**
     * Opens the dialog of a task; task id 0 makes a new one.
     */
    public void openTask(int taskId, boolean repeated) {
        Bundle args = new Bundle();
        args.putInt("taskid", taskId);
        args.putInt("simid", simId);
        // Repeated tasks use TaskEditDialog and single ones TaskEditDialogFragment; both get the
        // handler so they can report closing.
        DialogFragment dialog = repeated ? new TaskEditDialog(handler) : new TaskEditDialogFragment(handler);
        dialog.setArguments(args);
        // Shown in the child manager under the tag "taskdialog".
        dialog.show(getChildFragmentManager(), "taskdialog");
    }
}
