/*
 * Shows either the whitelist or the blacklist as a plain text list. newInstance stores the choice
 * as a boolean argument, and onCreateView reads it back, opens the matching store and turns each
 * entry into one row for an ArrayAdapter. Rows for ContactEntry items get their text from the
 * contacts provider through contactName, which falls back to a formatted string holding the
 * contact id.
 */
package app.ui.lists;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.database.BlacklistStore;
import app.database.NumberListStore;
import app.database.WhitelistDb;
import app.model.ContactEntry;
import app.model.NumberEntry;

import it.beltanex.simblocker.R;

import java.util.ArrayList;

/**
 * The black- or whitelist page (argument "whitelist"): name and number of each entry, or the
 * contact's name.
 */
public class NumberListFragment extends Fragment {

    /**
     * Build the page through this method: onCreateView reads
     * getArguments().getBoolean("whitelist"), so a page made without this bundle has no arguments
     * to read.
     */
    public static NumberListFragment newInstance(boolean whitelist) {
        NumberListFragment fragment = new NumberListFragment();
        Bundle args = new Bundle();
        args.putBoolean("whitelist", whitelist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.numberlist_frag, container, false);
        // true picks WhitelistDb and false BlacklistStore; after this point both are used only
        // through the NumberListStore type.
        NumberListStore store = getArguments().getBoolean("whitelist")
                ? new WhitelistDb(getContext()) : new BlacklistStore(getContext());
        store.open();
        ArrayList<String> rows = new ArrayList<>();
        for (NumberEntry entry : store.getAll()) {
            // A contact entry becomes a single line with the looked-up name; any other entry
            // becomes two lines, its name and then its number.
            rows.add(entry instanceof ContactEntry ? contactName(((ContactEntry) entry).contactId) : entry.name + "\n" + entry.number);
        }
        ListView list = view.findViewById(R.id.numberlist_list);
        // With no rows the empty view is shown in place of the list.
        list.setEmptyView(view.findViewById(R.id.numberlist_empty));
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    /**
     * Returns the display name of the contact with this _ID, or blackwhite_contact formatted with
     * the id when the cursor is null, has no row, or the query throws a RuntimeException.
     */
    private String contactName(long contactId) {
        try (Cursor cursor = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(contactId)}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // contacts can't be read
        }
        return getString(R.string.blackwhite_contact, contactId);
    }
}
