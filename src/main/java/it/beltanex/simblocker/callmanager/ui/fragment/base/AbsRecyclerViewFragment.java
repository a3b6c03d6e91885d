package it.beltanex.simblocker.callmanager.ui.fragment.base;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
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
import app.viewmodel.DefaultViewModel;
import app.viewmodel.StatusViewModel;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.google.FastScroller;

/**
 * Base for fragments whose layout holds a RecyclerView with id recycler_view; the binding fills
 * mRecyclerView after the view exists. The dialer's lists: loader 1 fills the adapter, filtered by
 * the search field and the dialpad, with an empty state and pull to refresh.
 */
public abstract class AbsRecyclerViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FabController.FabListener, FabController.FabIconProvider {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;

    public SwipeRefreshLayout mRefreshLayout;
    public FastScroller mFastScroller;
    public View mEmptyState;
    public TextView mEmptyTitle;
    public TextView mEmptyDesc;
    public PhoneListAdapter adapter;
    /**
     * The title of the empty list.
     */
    public int emptyTitleId;

    /**
     * Binds the views, and shows the adapter's rows in the list with its fast scroller.
     */
    public void bindList(View view, int emptyTitle, PhoneListAdapter listAdapter) {
        ButterKnife.bind(this, view);
        emptyTitleId = emptyTitle;
        adapter = listAdapter;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRecyclerView);
    }

    public boolean isAttached() {
        return isAdded() && getView() != null;
    }

    /**
     * Hands the search field's text (the activity's) and the dialpad's digits (the dialer's) to
     * the observers, which restart loader 1.
     */
    public void observeSearch(Observer nameObserver, Observer phoneObserver) {
        new ViewModelProvider(requireActivity()).get(DefaultViewModel.class).text
                .observe(getViewLifecycleOwner(), nameObserver);
        new ViewModelProvider(requireParentFragment()).get(StatusViewModel.class).text
                .observe(getViewLifecycleOwner(), phoneObserver);
    }

    /**
     * Loads loader 1 again, or says that the permission is missing; returns whether it is granted.
     */
    public boolean load(String permission, int deniedDescId) {
        mRefreshLayout.setRefreshing(false);
        boolean allowed = PhoneUtils.hasPermission(getContext(), permission);
        if (allowed) {
            // a loader made while the permission was missing loads nothing: it is made anew
            if (!(LoaderManager.getInstance(this).<Cursor>getLoader(1) instanceof CursorLoader)) {
                LoaderManager.getInstance(this).destroyLoader(1);
            }
            LoaderManager.getInstance(this).initLoader(1, null, this);
        } else {
            showEmptyState(deniedDescId);
        }
        return allowed;
    }

    public void showEmptyState(int descId) {
        mEmptyState.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mEmptyTitle.setText(emptyTitleId);
        mEmptyDesc.setText(descId);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onRightFabClick() {
        ((MainFragment) getParentFragment()).setDialerExpanded(true);
    }
}
