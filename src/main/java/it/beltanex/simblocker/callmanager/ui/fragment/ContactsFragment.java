/*
 * Shows the phone numbers of the device's contacts in a list sorted by display name, loaded by a
 * CursorLoader whose query switches between the whole Phone table and the provider's filter URI.
 * The search observers and the refresh listener are built with this fragment in onCreateView and
 * onViewCreated. onResume reloads each time the fragment returns, and onLoadFinished hands the
 * cursor to the adapter and then recomputes the letter header. Without READ_CONTACTS the loader is
 * a plain Loader, which produces no cursor.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.telecom.PhoneUtils;
import app.ui.adapter.PhoneListAdapter;
import app.ui.fragment.listener.ContactNameObserver;
import app.ui.fragment.listener.ContactPhoneObserver;
import app.ui.fragment.listener.ContactsRefreshListener;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment;

/**
 * The dialer's contacts tab: the contacts' numbers, filtered by the search field's name or the
 * dialpad's digits (arguments "contact_name" and "phone_number" of loader 1).
 */
public class ContactsFragment extends AbsRecyclerViewFragment {

    public TextView mAnchoredHeader;
    public Button mEnableContactsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // The adapter gets the name, number and contact-id columns, and null for a date, because
        // the contacts query selects no date column.
        bindList(view, R.string.dialer_contacts_empty,
                new PhoneListAdapter(getActivity(), Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, null));
        // The header follows the first visible row, so it is recomputed on every scroll step.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateHeader();
            }
        });
        mRefreshLayout.setOnRefreshListener(new ContactsRefreshListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        observeSearch(new ContactNameObserver(this), new ContactPhoneObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadContacts();
    }

    /**
     * Loads the contacts again, or shows the button that asks for the permission.
     */
    public void reloadContacts() {
        // The enable button is hidden when load returns true and shown otherwise, so its
        // visibility is set again on every reload.
        boolean allowed = load(Manifest.permission.READ_CONTACTS, R.string.dialer_contacts_permission);
        mEnableContactsButton.setVisibility(allowed ? View.GONE : View.VISIBLE);
    }

    public void updateHeader() {
        // When no row is visible, the position is -1, as for an empty list. That case, and a
        // position at or past the adapter's count, leave the header blank. Otherwise the header is
        // the upper-cased first character of that row's name, so "anna" gives "A".
        int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        mAnchoredHeader.setText(first < 0 || first >= adapter.getItemCount() ? ""
                : adapter.getName(first).substring(0, 1).toUpperCase());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
            return new Loader<>(getContext());
        }
        // The dialpad's digits take precedence over the name. With "phone_number" "12" and
        // "contact_name" "Ann" the filter is "12". A null bundle, or a bundle with neither key,
        // gives null.
        String filter = args == null ? null : args.getString("phone_number") != null
                ? args.getString("phone_number") : args.getString("contact_name");
        // A null or empty filter lists every number. Otherwise the filter is URI-encoded and
        // appended to the provider's filter URI, and the provider does the matching.
        Uri uri = filter == null || filter.isEmpty() ? Phone.CONTENT_URI
                : Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        // Sorting by display name, ascending, groups rows by their first letter, which is what the
        // anchored header shows.
        return new CursorLoader(getContext(), uri, new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped before updateHeader runs, because the header reads names through
        // the adapter.
        adapter.swapCursor(data);
        updateHeader();
        showEmptyState(R.string.dialer_contacts_none);
    }

    @Override
    public int[] getFabIcons() {
        return new int[]{R.drawable.ic_dialpad, R.drawable.ic_add_contact};
    }

    @Override
    public void onLeftFabClick() {
        // ACTION_INSERT on Contacts.CONTENT_URI asks the system to open its screen for creating a
        // new contact.
        startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
