/*
 * Shows the blocked-call log in a ListView, with a filter dialog, swipe-to-hide with undo,
 * context-menu actions and a delete-all option. onCreate loads the shared preferences before
 * onCreateView builds the list from BlockedCallStore using the timeRange and simFilter fields. The
 * filter dialog changes those fields and rebuilds the adapter, and undo reloads with them. Swiping
 * marks a row hidden in the "blockedcalls" table by its id and removes it from the adapter's
 * shared list. The context menu calls back on a chosen SIM, copies the number, or adds the caller
 * to the whitelist or blacklist.
 */
package app.ui.blockedcalls;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.StaleDataException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.database.BlacklistStore;
import app.database.BlockedCallStore;
import app.database.BlockedCallStore.BlockedCallsDbHelper;
import app.database.WhitelistDb;
import app.model.BlockedCall;
import app.model.ContactEntry;
import app.model.NumberEntry;
import app.setup.CustomToast;
import app.telecom.CallController;
import common.sim.SimUtils;
import common.text.LogHelper;
import it.beltanex.simblocker.R;

import java.util.ArrayList;

public class BlockedCallsFragment extends Fragment {

    private final static String PREF_FILENAME = "SIM-BLOCKER-FILTER";
    public ListView listView = null;
    public BlockedCallsAdapter adapter = null;
    public SharedPreferences prefs = null;
    /**
     * Index into the time-range spinner, passed to getCallLog; it starts at 1, the same value the
     * filter's Reset button selects.
     */
    public int timeRange = 1;
    /**
     * 0 means all SIMs, 1 the first SIM and 2 the second, matching the radio choice in the filter
     * dialog.
     */
    public int simFilter = 0;
    /**
     * These views are reassigned each time the filter dialog opens; allRadio is set only when the
     * dialog shows SIM choices, and the OK and Reset handlers check it for null before touching
     * the radios.
     */
    public Spinner timeRangeSpinner = null;
    public RadioGroup simGroup = null;
    public RadioButton allRadio = null;
    public RadioButton sim1Radio = null;
    public RadioButton sim2Radio = null;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int openTab = 0;
        // get returns null when the key is absent, so openTab stays 0 unless a saved value exists.
        if (savedInstanceState != null && savedInstanceState.get("simid") != null) {
            openTab = savedInstanceState.getInt("simid", 0);
        }
        Log.d("com.example.LOG", "Test 123 : " + openTab);

        View view = inflater.inflate(R.layout.blockedcalls_frag, container, false);

        listView = view.findViewById(R.id.blockedcalls_list);

        RelativeLayout noItemsView = view.findViewById(R.id.blockedcalls_noitemsview);
        // The empty view replaces the list whenever the adapter reports no rows, including after
        // delete-all.
        listView.setEmptyView(noItemsView);

        BlockedCallStore callStore = new BlockedCallStore(getContext());
        callStore.open();

        // On first creation this loads with the field defaults of time range 1 and all SIMs.
        ArrayList<BlockedCall> blockedCallsList = callStore.getCallLog(timeRange, simFilter);

        // The adapter keeps this list by reference, which is why later handlers edit adapter.items
        // directly.
        adapter = new BlockedCallsAdapter(blockedCallsList, getContext(), getActivity(), this);

        listView.setAdapter(adapter);

        // Register ClickListener, when one of the items in the listView is clicked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A tap opens the row's context menu only when the row view is a RelativeLayout.
                if (view != null && view instanceof RelativeLayout)
                    view.showContextMenu();
            }
        });
        // Makes this fragment build the context menu in onCreateContextMenu and handle choices in
        // onContextItemSelected.
        listView.setOnCreateContextMenuListener(this);

        SwipeDeleteTouchListener.DismissCallbacks callbacks = new SwipeDeleteTouchListener.DismissCallbacks() {

            @Override
            public boolean canDismiss(int position) {
                // Every row may be swiped away.
                return true;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {

                // Positions arrive in descending order, so removing the higher index first keeps
                // the lower ones valid; for example, with {5, 2}, removing 5 leaves index 2
                // pointing at the same record.
                for (final int position : reverseSortedPositions) {
                    // Positions beyond the current list size are skipped rather than removed.
                    if (position >= adapter.getCount()) {
                        continue;
                    }

                    // hide from DB -> earch row has it's unique id (supplied with adapter)
                    Context context = getContext();
                    BlockedCallsDbHelper mDbHelper = new BlockedCallsDbHelper(context);
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();

                    // This is the record's database id from the adapter, not the list position.
                    long id = adapter.getItemId(position);

                    // hide row from table using update command
                    ContentValues values = new ContentValues();
                    // Marks the row hidden instead of deleting it, so undo can restore it by
                    // resetting the flag.
                    values.put("hidden", 1);
                    // update returns the number of rows changed; when no row matched, the item
                    // stays in the list and no snackbar appears.
                    boolean success = db.update(
                            "blockedcalls",
                            values,
                            "id=" + id,
                            null) > 0;
                    mDbHelper.close();

                    if (success) {

                        // The record is kept before removal so the undo action still knows its id.
                        final BlockedCall removedItem = adapter.items.get(position);
                        adapter.items.remove(position);

                        // now show snackbar to undo removal
                        Snackbar snack = Snackbar.make(getView(), getString(R.string.blockedcalls_dismiss), Snackbar.LENGTH_LONG);
                        View.OnClickListener listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // undo -> set hidden to 0 in DB
                                Context context = getContext();
                                BlockedCallsDbHelper mDbHelper = new BlockedCallsDbHelper(context);
                                SQLiteDatabase db = mDbHelper.getWritableDatabase();

                                // each row has it's unique id (supplied with adapter)
                                long id = removedItem.id;
                                // unhide row in table using update command
                                ContentValues values = new ContentValues();
                                // Clears the hidden flag that the swipe set.
                                values.put("hidden", 0);
                                boolean success = db.update(
                                        "blockedcalls",
                                        values,
                                        "id=" + id,
                                        null) > 0;
                                mDbHelper.close();
                                // On success, the list is reloaded from the store with the current
                                // filters into a new adapter, so the restored row appears in query
                                // order rather than at its old position.
                                if (success) {
                                    // refresh list
                                    BlockedCallStore callStore = new BlockedCallStore(getContext());
                                    callStore.open();

                                    ArrayList<BlockedCall> blockedCallsList = callStore.getCallLog(timeRange, simFilter);
                                    callStore.helper.close();
                                    adapter = new BlockedCallsAdapter(blockedCallsList, getContext(), getActivity(), BlockedCallsFragment.this);
                                }
                                // Runs whether or not the update succeeded, attaching the new
                                // adapter or reattaching the current one.
                                BlockedCallsFragment.this.listView.setAdapter(adapter);

                            }
                        };
                        snack.setAction(getString(R.string.blockedcalls_undo), listener);
                        snack.show();
                    }
                }


                // Notifies once after the loop, so the list redraws after all removals together.
                adapter.notifyDataSetChanged();
            }

        };

        // Create a ListView-specific touch listener. ListViews are given special treatment because
        // by default they handle touches for their list items... i.e. they're in charge of drawing
        // the pressed state (the list selector), handling list item clicks, etc.
        SwipeDeleteTouchListener touchListener = new SwipeDeleteTouchListener(listView, callbacks);
        listView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        listView.setOnScrollListener(new ListScrollListener(touchListener));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onCreateView, because the filter dialog reads the dual-SIM mode and
        // SIM names from it.
        prefs = getContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the row's index in the adapter, used for every lookup below.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        if (item.getItemId() == R.id.blockedcalls_context_call) {
            // The call and call2 items pass 1 and 2 to CallController.placeCall; in dual-SIM mode
            // they are the first two menu entries, titled with the SIM names.
            CallController.placeCall(getContext(), adapter.getEntry(info.position).getNumber(), 1);
        } else if (item.getItemId() == R.id.blockedcalls_context_call2) {
            CallController.placeCall(getContext(), adapter.getEntry(info.position).getNumber(), 2);
        } else if (item.getItemId() == R.id.blockedcalls_context_copynumber) {
            String phoneNumber = adapter.getEntry(info.position).getNumber();
            // A number longer than 8 characters without a leading + goes through LogHelper.prepend
            // with "+"; for example, "491234567890" qualifies, while "12345678" or anything
            // already starting with + is copied as it is.
            if (!phoneNumber.startsWith("+") && phoneNumber.length() > 8) {
                phoneNumber = LogHelper.prepend("+", phoneNumber);
            }
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", phoneNumber);
            clipboard.setPrimaryClip(clip);
            CustomToast.makeText(getContext(), getString(R.string.blockedcalls_context_copied), Toast.LENGTH_LONG).toast.show();
        } else if (item.getItemId() == R.id.blockedcalls_context_addwhitelist || item.getItemId() == R.id.blockedcalls_context_addblacklist) {
            ContentResolver cr = getContext().getContentResolver();
            Cursor cur = null;
            try {
                // Queries phone rows for the record's contactId; if one of the caught exceptions
                // is thrown, it is logged and cur stays null, which sends both list actions to
                // their number branch.
                cur = cr.query(Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Contactables.CONTACT_ID + " = ?", new String[]{"" + adapter.getEntry(info.position).contactId}, null);
            } catch (SQLiteException e) {
                Log.e("com.example.LOG", "SQL Exception");
            } catch (SecurityException e) {
                Log.e("com.example.LOG", "Security Exception");
            } catch (StaleDataException e) {
                Log.e("com.example.LOG", "StaleDataException");
            }
            if (item.getItemId() == R.id.blockedcalls_context_addwhitelist) {
                WhitelistDb whitelist = new WhitelistDb(getContext());
                whitelist.open();
                // The contact branch needs both a matching phone row and a positive contactId;
                // otherwise the raw number is added instead.
                if (cur != null && cur.moveToNext() && adapter.getEntry(info.position).contactId > 0) {
                    // contact exists -> only add contact info to whitelist
                    if (!whitelist.isContactWhitelisted(adapter.getEntry(info.position).contactId)) {
                        whitelist.insertEntry(new ContactEntry(adapter.getEntry(info.position).contactId, true));
                        CustomToast.makeText(getContext(), R.string.blockedcalls_addedtowhitelist, Toast.LENGTH_SHORT).toast.show();
                    } else {
                        CustomToast.makeText(getContext(), R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
                    }

                } else {
                    // findNumberEntry returning null means the number is not listed yet; the new
                    // entry gets a placeholder name from resources, and the last constructor
                    // argument is true here and false in the blacklist branch.
                    if (whitelist.findNumberEntry(adapter.getEntry(info.position).getNumber()) == null) {
                        whitelist.insertEntry(new NumberEntry(getString(R.string.blackwhite_number_namehint), adapter.getEntry(info.position).getNumber(), true));
                        CustomToast.makeText(getContext(), R.string.blockedcalls_addedtowhitelist, Toast.LENGTH_SHORT).toast.show();
                    } else {
                        CustomToast.makeText(getContext(), R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
                    }
                }
            }
            if (item.getItemId() == R.id.blockedcalls_context_addblacklist) {
                BlacklistStore blacklist = new BlacklistStore(getContext());
                blacklist.open();


                if (cur != null && cur.moveToNext() && adapter.getEntry(info.position).contactId > 0) {
                    // contact exists -> only add contact info to blacklist
                    if (!blacklist.isContactBlocked(adapter.getEntry(info.position).contactId) && !blacklist.isNumberBlocked(adapter.getEntry(info.position).getNumber())) {
                        blacklist.addEntry(new ContactEntry(adapter.getEntry(info.position).contactId, false));
                        CustomToast.makeText(getContext(), R.string.blockedcalls_addedtoblacklist, Toast.LENGTH_SHORT).toast.show();
                    } else {
                        CustomToast.makeText(getContext(), R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
                    }
                } else {
                    if (!blacklist.isNumberBlocked(adapter.getEntry(info.position).getNumber())) {
                        blacklist.addEntry(new NumberEntry(getString(R.string.blackwhite_number_namehint), adapter.getEntry(info.position).getNumber(), false));
                        CustomToast.makeText(getContext(), R.string.blockedcalls_addedtoblacklist, Toast.LENGTH_SHORT).toast.show();
                    } else {
                        CustomToast.makeText(getContext(), R.string.blockedcalls_alreadyinlist, Toast.LENGTH_SHORT).toast.show();
                    }
                }
            }
            // A single close serves both list actions, since either may have read from the same
            // cursor.
            if (cur != null) {
                cur.close();
            }
        } else {
            // Returning false lets other handlers process menu items this fragment does not own.
            return false;
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
            // The dual menu is chosen from SimUtils.isDualSim, while the adapter and the filter
            // dialog use the stored intro mode instead.
            if (SimUtils.isDualSim(getContext(), false)) {
                inflater.inflate(R.menu.blockedcalls_contextmenu_dual, menu);
                SharedPreferences pref = getContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
                // The default resource is used when the key is missing, and also when the stored
                // name is empty or only whitespace.
                String name1 = pref.getString("DUAL-SIM-NAME-SIM1", getResources().getString(R.string.settings_dualsim_sim1namedefault));
                if (name1 == null || name1.trim().length() == 0){
                    name1 = getString(R.string.settings_dualsim_sim1namedefault);
                }
                String name2 = pref.getString("DUAL-SIM-NAME-SIM2", getResources().getString(R.string.settings_dualsim_sim2namedefault));
                if (name2 == null || name2.trim().length() == 0){
                    name2 = getString(R.string.settings_dualsim_sim2namedefault);
                }
                // Assumes the first two entries of the dual menu are the two call actions; each
                // title fills a SIM name into the settings_generaltitle format.
                menu.getItem(0).setTitle(String.format(getString(R.string.settings_generaltitle), name1));
                menu.getItem(1).setTitle(String.format(getString(R.string.settings_generaltitle), name2));
            } else {
                inflater.inflate(R.menu.blockedcalls_contextmenu_single, menu);
            }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu first so only this fragment's items appear.
        menu.clear();
        inflater.inflate(R.menu.blockedcalls_add, menu);
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.blockedcalls_filter) {
            final AlertDialog.Builder alert2 = new AlertDialog.Builder(getContext());
            final View popup = LayoutInflater.from(getContext()).inflate(R.layout.blockedcalls_filter, null);

            // The spinner opens on the current timeRange index.
            timeRangeSpinner = popup.findViewById(R.id.blockedcalls_filter_timerange);
            timeRangeSpinner.setSelection(timeRange);

            simGroup = popup.findViewById(R.id.blockedcalls_filter_simcard);
            // The same preference key and default as the adapter, so SIM choices appear exactly
            // when rows show SIM icons.
            int simMode = prefs.getInt("DualSimModeByIntro", 1);
            if (simMode == 2) {

                sim1Radio = popup.findViewById(R.id.blockedcalls_filter_sim_sim1);
                String name1 = prefs.getString("DUAL-SIM-NAME-SIM1", getString(R.string.settings_dualsim_sim1namedefault));
                // Here an empty stored name falls back to the literal "SIM 1", and a
                // whitespace-only name is kept.
                if (name1 == null || name1.length() == 0) {
                    name1 = "SIM 1";
                }
                sim1Radio.setText(name1);
                sim2Radio = popup.findViewById(R.id.blockedcalls_filter_sim_sim2);
                String name2 = prefs.getString("DUAL-SIM-NAME-SIM2", getString(R.string.settings_dualsim_sim2namedefault));
                if (name2 == null || name2.length() == 0) {
                    name2 = "SIM 2";
                }
                sim2Radio.setText(name2);
                allRadio = popup.findViewById(R.id.blockedcalls_filter_sim_all);

                // Preselects the radio that matches the current filter; any value other than 1 or
                // 2 checks "all".
                switch (simFilter) {
                    case 1:
                        sim1Radio.setChecked(true);
                        break;
                    case 2:
                        sim2Radio.setChecked(true);
                        break;
                    default:
                        allRadio.setChecked(true);
                }
            } else {
                // In single-SIM mode, the SIM group and its explanation text are hidden, and
                // allRadio stays unassigned.
                simGroup.setVisibility(View.GONE);
                TextView explain2 = popup.findViewById(R.id.blockedcalls_filter_text2);
                explain2.setVisibility(View.GONE);
            }

            AlertDialog alertdialog2 = alert2.create();
            // The view is attached to the created dialog before show, which happens below.
            alertdialog2.setView(popup);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Time Range Filter
                    timeRange = timeRangeSpinner.getSelectedItemPosition();

                    // SIM Filter
                    if (allRadio != null) {
                        // When no radio is checked, the id is -1 and falls to the default, giving
                        // 0 (all SIMs).
                        int simRadioId = simGroup.getCheckedRadioButtonId();
                        switch (simRadioId) {
                            case R.id.blockedcalls_filter_sim_sim1:
                                simFilter = 1;
                                break;
                            case R.id.blockedcalls_filter_sim_sim2:
                                simFilter = 2;
                                break;
                            default:
                                simFilter = 0;
                        }

                    }

                    // The list is reloaded with the new filters and shown through a fresh adapter,
                    // replacing the old one.
                    BlockedCallStore callStore = new BlockedCallStore(getContext());
                    callStore.open();
                    adapter = new BlockedCallsAdapter(callStore.getCallLog(timeRange, simFilter), getContext(), getActivity(), BlockedCallsFragment.this);
                    listView.setAdapter(adapter);

                    dialog.dismiss();
                }
            };
            // Set the action buttons
            alertdialog2.setButton(AlertDialog.BUTTON_POSITIVE, "OK", listener);

            // A no-op placeholder: the button must exist for getButton to return it, and its real
            // behavior is set after show.
            DialogInterface.OnClickListener resetListener = (dialog, which) -> {

            };
            alertdialog2.setButton(AlertDialog.BUTTON_NEGATIVE, "Reset", resetListener);

            try {
                alertdialog2.show();
            } catch (Exception e) {
            }

            // getButton returns the button only once the dialog is shown; a listener set directly
            // on the button replaces the dialog's auto-dismiss, so Reset keeps the dialog open.
            Button b = alertdialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setOnClickListener(v -> { // Dont dismiss dialog

                // Set Filter-Options to Default-Values
                timeRangeSpinner.setSelection(1);
                // Only the dialog controls are reset; the timeRange and simFilter fields change
                // only when OK is pressed.
                if (allRadio != null) {
                    allRadio.setChecked(true);
                }
            });

        } else if (itemId == R.id.blockedcalls_deleteall) {
            AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getContext());
            // Setting Dialog Title
            alertDialogBuilder2.setTitle(getString(R.string.blockedcalls_deleteall));
            // Setting Positive "Yes" Button
            final DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    Context context = getContext();
                    BlockedCallsDbHelper mDbHelper = new BlockedCallsDbHelper(context);
                    SQLiteDatabase db = mDbHelper.getWritableDatabase();

                    // Removes every row, including hidden ones, with no undo.
                    db.execSQL("DELETE FROM blockedcalls");
                    mDbHelper.close();

                    dialog.dismiss();

                    // Clearing the shared list and notifying shows the empty view without a
                    // reload.
                    adapter.items.clear();
                    adapter.notifyDataSetChanged();
                }
            };

            // Setting Negative "NO" Button
            final DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };

            // Yes runs the delete, and No only dismisses the dialog.
            alertDialogBuilder2.setPositiveButton(R.string.yes, yesListener);
            alertDialogBuilder2.setNegativeButton(R.string.no, noListener);
            // Showing Alert Message
            try {
                AlertDialog alertDialog2 = alertDialogBuilder2.create();
                alertDialog2.show();
            } catch (Exception e) {
            }

        } else {
            return false;
        }
        return false;
    }
}
