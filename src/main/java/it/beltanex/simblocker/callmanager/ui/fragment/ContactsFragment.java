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

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.MainFragment;
import app.telecom.PhoneUtils;
import app.ui.adapter.PhoneListAdapter;
import app.ui.fragment.FabController;
import app.ui.fragment.listener.ContactNameObserver;
import app.ui.fragment.listener.ContactPhoneObserver;
import app.ui.fragment.listener.ContactsRefreshListener;
import app.viewmodel.DefaultViewModel;
import app.viewmodel.StatusViewModel;

import butterknife.ButterKnife;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.google.FastScroller;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment;

/**
 * The dialer's contacts tab: the contacts' numbers, filtered by the search field's name or the
 * dialpad's digits (arguments "contact_name" and "phone_number" of loader 1).
 */
public class ContactsFragment extends AbsRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FabController.FabListener, FabController.FabIconProvider {

    public FastScroller mFastScroller;
    public SwipeRefreshLayout mRefreshLayout;
    public TextView mAnchoredHeader;
    public Button mEnableContactsButton;
    public View mEmptyState;
    public TextView mEmptyTitle;
    public TextView mEmptyDesc;
    public PhoneListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ButterKnife.bind(this, view);
        adapter = new PhoneListAdapter(getActivity(), Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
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
        new ViewModelProvider(requireActivity()).get(DefaultViewModel.class).text
                .observe(getViewLifecycleOwner(), new ContactNameObserver(this));
        new ViewModelProvider(requireParentFragment()).get(StatusViewModel.class).text
                .observe(getViewLifecycleOwner(), new ContactPhoneObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadContacts();
    }

    public boolean isAttached() {
        return isAdded() && getView() != null;
    }

    /**
     * Loads the contacts again, or shows the button that asks for the permission.
     */
    public void reloadContacts() {
        mRefreshLayout.setRefreshing(false);
        boolean allowed = PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS);
        mEnableContactsButton.setVisibility(allowed ? View.GONE : View.VISIBLE);
        if (allowed) {
            // a loader made while the permission was missing loads nothing: it is made anew
            if (!(LoaderManager.getInstance(this).<Cursor>getLoader(1) instanceof CursorLoader)) {
                LoaderManager.getInstance(this).destroyLoader(1);
            }
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            showEmptyState(R.string.dialer_contacts_permission);
        }
    }

    public void showEmptyState(int descId) {
        mEmptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mEmptyTitle.setText(R.string.dialer_contacts_empty);
        mEmptyDesc.setText(descId);
    }

    public void updateHeader() {
        int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        mAnchoredHeader.setText(first < 0 || first >= adapter.getItemCount() ? ""
                : adapter.getName(first).substring(0, 1).toUpperCase());
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CONTACTS)) {
            return new Loader<>(getContext());
        }
        String filter = args == null ? null : args.getString("phone_number") != null
                ? args.getString("phone_number") : args.getString("contact_name");
        Uri uri = filter == null || filter.isEmpty() ? Phone.CONTENT_URI
                : Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(filter));
        return new CursorLoader(getContext(), uri, new String[]{Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER},
                null, null, Phone.DISPLAY_NAME + " ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        updateHeader();
        showEmptyState(R.string.dialer_contacts_none);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public int[] getFabIcons() {
        return new int[]{R.drawable.ic_dialpad, R.drawable.ic_add_contact};
    }

    @Override
    public void onRightFabClick() {
        ((MainFragment) getParentFragment()).setDialerExpanded(true);
    }

    @Override
    public void onLeftFabClick() {
        startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
    }
}
