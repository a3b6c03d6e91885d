/*
 * Drives a RecyclerView from a cursor handed in through swapCursor. Column names are chosen at
 * construction, so contacts and call logs can share the adapter. Binding moves the cursor to the
 * row, shows the name, the number and optionally a relative date, and sets a tap that resolves the
 * contact id and opens showActions. showActions builds the action items, shows them in a dialog
 * and hands clicks to ContactItemClickListener.
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.fragment.listener.ContactItemClickListener;
import app.ui.item.ListItem;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;

import java.util.ArrayList;

import shared.util.block.filter.rules.BlockerUtils;

/**
 * Rows of the contacts or the recent calls, read from a loader's cursor; a tap opens the actions
 * dialog of the row's number.
 */
public class PhoneListAdapter extends RecyclerView.Adapter<PhoneListAdapter.RowHolder> {
    public final Activity activity;
    public final String nameColumn;
    public final String numberColumn;
    public final String idColumn;
    public final String dateColumn;
    /**
     * Null until swapCursor is called, and counted as empty until then.
     */
    public Cursor cursor;

    /**
     * idColumn null: the contact is looked up by number; dateColumn null: no date is shown.
     */
    public PhoneListAdapter(Activity activity, String nameColumn, String numberColumn, String idColumn, String dateColumn) {
        this.activity = activity;
        this.nameColumn = nameColumn;
        this.numberColumn = numberColumn;
        this.idColumn = idColumn;
        this.dateColumn = dateColumn;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        // Notifies for the whole list; the previous cursor is not closed here.
        notifyDataSetChanged();
    }

    public String getName(int position) {
        // Moves the shared cursor, and onBindViewHolder reads its other columns right after,
        // relying on this position.
        cursor.moveToPosition(position);
        String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
        // A null or empty name falls back to the row's number.
        return name == null || name.isEmpty() ? cursor.getString(cursor.getColumnIndexOrThrow(numberColumn)) : name;
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so no bind ever reads from it.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_listitem, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        String name = getName(position);
        holder.name.setText(name);
        String number = cursor.getString(cursor.getColumnIndexOrThrow(numberColumn));
        // With a date column the line reads as number, a dot, and a relative time such as "5
        // minutes ago".
        holder.number.setText(dateColumn == null ? number
                : number + " · " + DateUtils.getRelativeTimeSpanString(cursor.getLong(cursor.getColumnIndexOrThrow(dateColumn))));
        // -1 means there is no id column. A value from the column, 0 included, is used as it is
        // and not looked up.
        long contactId = idColumn != null ? cursor.getLong(cursor.getColumnIndexOrThrow(idColumn)) : -1;
        // The lookup by number runs when the row is tapped, not while binding.
        holder.itemView.setOnClickListener(v -> showActions(activity, name, number,
                contactId >= 0 ? contactId : BlockerUtils.getContactId(activity, number)));
    }

    /**
     * The actions of a number: call (per SIM in dual-SIM mode), edit the contact, whitelist, blacklist.
     */
    public static AlertDialog showActions(Activity activity, String name, String number, long contactId) {
        SharedPreferences prefs = activity.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
        ArrayList<ListItem> items = new ArrayList<>();
        // In dual-SIM mode there is one call item per SIM, with that SIM's name formatted into the
        // title; otherwise there is a single call item for SIM 1.
        if (prefs.getInt("DualSimModeByIntro", 1) == 2) {
            String title = activity.getString(R.string.settings_generaltitle);
            items.add(new ListItem(1, String.format(title, OngoingCallActivity.getSimName(activity, 1)), number, 1, contactId));
            items.add(new ListItem(1, String.format(title, OngoingCallActivity.getSimName(activity, 2)), number, 2, contactId));
        } else {
            items.add(new ListItem(1, activity.getString(R.string.blockedcalls_context_call), number, 1, contactId));
        }
        // The edit item appears only for a known contact, with an id above 0.
        if (contactId > 0) {
            items.add(new ListItem(2, activity.getString(R.string.dialer_edit_contact), number, 1, contactId));
        }
        // Items carry type 1 to 4 for call, edit, whitelist and blacklist, followed by the number,
        // the SIM and the contact id.
        items.add(new ListItem(3, activity.getString(R.string.blockedcalls_context_addwhitelist), number, 1, contactId));
        items.add(new ListItem(4, activity.getString(R.string.blockedcalls_context_addblacklist), number, 1, contactId));

        ContactListAdapter adapter = new ContactListAdapter(activity, items);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(name).setView(list).show();
        // Set after show() because the listener needs the dialog.
        list.setOnItemClickListener(new ContactItemClickListener(adapter, activity, dialog));
        return dialog;
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView number;

        /**
         * Looks up the row's views once per holder, so binding can reuse them.
         */
        public RowHolder(View view) {
            super(view);
            name = view.findViewById(R.id.phone_item_name);
            number = view.findViewById(R.id.phone_item_number);
        }
    }
}
