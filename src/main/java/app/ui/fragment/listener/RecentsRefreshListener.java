/*
 * Swipe-to-refresh handler for a RecentsFragment that restarts its loader and then asks the
 * fragment to reload its recents.
 */
package app.ui.fragment.listener;

import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.beltanex.simblocker.callmanager.ui.fragment.RecentsFragment;

public final class RecentsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final RecentsFragment fragment;

    public RecentsRefreshListener(RecentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        RecentsFragment recentsFragment = this.fragment;
        // Passes null arguments, so neither a contact_name nor a phone_number value reaches the
        // loader on refresh.
        LoaderManager.getInstance(recentsFragment).restartLoader(1, null, recentsFragment);
        recentsFragment.reloadRecents();
    }
}
