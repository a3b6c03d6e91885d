/*
 * Lists the call log newest first, loaded by a CursorLoader whose selection narrows the rows by
 * the dialpad's digits or by the search text. The search observers and the refresh listener are
 * built with this fragment. onResume reloads each time the fragment returns, and onLoadFinished
 * hands the cursor to the adapter and updates the empty state. Without READ_CALL_LOG the loader is
 * a plain Loader, which produces no cursor.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.telecom.PhoneUtils;
import app.ui.adapter.PhoneListAdapter;
import app.ui.fragment.listener.RecentsNameObserver;
import app.ui.fragment.listener.RecentsPhoneObserver;
import app.ui.fragment.listener.RecentsRefreshListener;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment;

/**
 * The dialer's recent calls tab, newest first, filtered by the search field's name or the dialpad's
 * digits (arguments "contact_name" and "phone_number" of loader 1).
 */
public class RecentsFragment extends AbsRecyclerViewFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        // The adapter gets the cached-name, number and date columns, and null for a contact id,
        // because the call-log query selects no contact id column.
        bindList(view, R.string.dialer_recents_empty,
                new PhoneListAdapter(getActivity(), Calls.CACHED_NAME, Calls.NUMBER, null, Calls.DATE));
        mRefreshLayout.setOnRefreshListener(new RecentsRefreshListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        observeSearch(new RecentsNameObserver(this), new RecentsPhoneObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadRecents();
    }

    /**
     * Loads the call log again, or says that it may not be read.
     */
    public void reloadRecents() {
        // The result of load is not used, since this tab has no enable button to toggle.
        load(Manifest.permission.READ_CALL_LOG, R.string.dialer_recents_permission);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CALL_LOG)) {
            return new Loader<>(getContext());
        }
        String selection = null;
        String[] selectionArgs = null;
        // Non-empty digits take precedence and match anywhere in the number: "34" becomes "%34%"
        // and matches "0123456".
        if (args != null && args.getString("phone_number") != null && !args.getString("phone_number").isEmpty()) {
            selection = Calls.NUMBER + " LIKE ?";
            selectionArgs = new String[]{"%" + args.getString("phone_number") + "%"};
        } else if (args != null && args.getString("contact_name") != null && !args.getString("contact_name").isEmpty()) {
            // The search text is matched against both the cached name and the number, so digits
            // typed into the search field also find calls. The values are bound as arguments, not
            // pasted into the SQL.
            selection = Calls.CACHED_NAME + " LIKE ? OR " + Calls.NUMBER + " LIKE ?";
            selectionArgs = new String[]{"%" + args.getString("contact_name") + "%", "%" + args.getString("contact_name") + "%"};
        }
        // With neither filter, selection and its arguments stay null and the whole log is
        // returned, newest date first.
        return new CursorLoader(getContext(), Calls.CONTENT_URI, new String[]{Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE},
                selection, selectionArgs, Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        showEmptyState(R.string.dialer_recents_none);
    }

    @Override
    public int[] getFabIcons() {
        // Only the dialpad icon is given. The second slot holds -1 where ContactsFragment has its
        // add-contact icon, and onLeftFabClick does nothing.
        return new int[]{R.drawable.ic_dialpad, -1};
    }

    @Override
    public void onLeftFabClick() {
    }
}
