package it.beltanex.simblocker.callmanager.ui.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.MainFragment;
import app.telecom.PhoneUtils;
import app.ui.adapter.PhoneListAdapter;
import app.ui.fragment.FabController;
import app.ui.fragment.listener.RecentsNameObserver;
import app.ui.fragment.listener.RecentsPhoneObserver;
import app.ui.fragment.listener.RecentsRefreshListener;
import app.viewmodel.DefaultViewModel;
import app.viewmodel.StatusViewModel;

import butterknife.ButterKnife;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.google.FastScroller;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment;

/**
 * The dialer's recent calls tab, newest first, filtered by the search field's name or the dialpad's
 * digits (arguments "contact_name" and "phone_number" of loader 1).
 */
public class RecentsFragment extends AbsRecyclerViewFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FabController.FabListener, FabController.FabIconProvider {

    public SwipeRefreshLayout mRefreshLayout;
    public FastScroller mFastScroller;
    public View mEmptyState;
    public TextView mEmptyTitle;
    public TextView mEmptyDesc;
    public PhoneListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recents, container, false);
        ButterKnife.bind(this, view);
        adapter = new PhoneListAdapter(getActivity(), Calls.CACHED_NAME, Calls.NUMBER, null, Calls.DATE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRefreshLayout.setOnRefreshListener(new RecentsRefreshListener(this));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new ViewModelProvider(requireActivity()).get(DefaultViewModel.class).text
                .observe(getViewLifecycleOwner(), new RecentsNameObserver(this));
        new ViewModelProvider(requireParentFragment()).get(StatusViewModel.class).text
                .observe(getViewLifecycleOwner(), new RecentsPhoneObserver(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadRecents();
    }

    public boolean isAttached() {
        return isAdded() && getView() != null;
    }

    /**
     * Loads the call log again, or says that it may not be read.
     */
    public void reloadRecents() {
        mRefreshLayout.setRefreshing(false);
        if (PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CALL_LOG)) {
            // a loader made while the permission was missing loads nothing: it is made anew
            if (!(LoaderManager.getInstance(this).<Cursor>getLoader(1) instanceof CursorLoader)) {
                LoaderManager.getInstance(this).destroyLoader(1);
            }
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            showEmptyState(R.string.dialer_recents_permission);
        }
    }

    public void showEmptyState(int descId) {
        mEmptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mEmptyTitle.setText(R.string.dialer_recents_empty);
        mEmptyDesc.setText(descId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (!PhoneUtils.hasPermission(getContext(), Manifest.permission.READ_CALL_LOG)) {
            return new Loader<>(getContext());
        }
        String selection = null;
        String[] selectionArgs = null;
        if (args != null && args.getString("phone_number") != null && !args.getString("phone_number").isEmpty()) {
            selection = Calls.NUMBER + " LIKE ?";
            selectionArgs = new String[]{"%" + args.getString("phone_number") + "%"};
        } else if (args != null && args.getString("contact_name") != null && !args.getString("contact_name").isEmpty()) {
            selection = Calls.CACHED_NAME + " LIKE ? OR " + Calls.NUMBER + " LIKE ?";
            selectionArgs = new String[]{"%" + args.getString("contact_name") + "%", "%" + args.getString("contact_name") + "%"};
        }
        return new CursorLoader(getContext(), Calls.CONTENT_URI, new String[]{Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE},
                selection, selectionArgs, Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        showEmptyState(R.string.dialer_recents_none);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public int[] getFabIcons() {
        return new int[]{R.drawable.ic_dialpad, -1};
    }

    @Override
    public void onRightFabClick() {
        ((MainFragment) getParentFragment()).setDialerExpanded(true);
    }

    @Override
    public void onLeftFabClick() {
    }
}
