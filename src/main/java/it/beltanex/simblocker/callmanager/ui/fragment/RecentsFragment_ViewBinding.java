/*
 * Copies views from the fragment's inflated layout into its fields: the superclass binding runs
 * first, then each view is looked up by id and, except the empty-state container, cast to its
 * field's type.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.google.FastScroller;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment_ViewBinding;

public class RecentsFragment_ViewBinding extends AbsRecyclerViewFragment_ViewBinding {
  public RecentsFragment_ViewBinding(RecentsFragment target, View source) {
    super(target, source);

    // findRequiredView throws when the id is absent and castView throws on a type mismatch; the
    // quoted field name appears in that error message.
    target.mRefreshLayout = Utils.castView(Utils.findRequiredView(source, R.id.recents_refresh_layout, "field 'mRefreshLayout'"), R.id.recents_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mFastScroller = Utils.castView(Utils.findRequiredView(source, R.id.fast_scroller, "field 'mFastScroller'"), R.id.fast_scroller, "field 'mFastScroller'", FastScroller.class);
    // Kept as a plain View, so no cast is needed.
    target.mEmptyState = Utils.findRequiredView(source, R.id.empty_state, "field 'mEmptyState'");
    target.mEmptyTitle = Utils.castView(Utils.findRequiredView(source, R.id.empty_title, "field 'mEmptyTitle'"), R.id.empty_title, "field 'mEmptyTitle'", TextView.class);
    target.mEmptyDesc = Utils.castView(Utils.findRequiredView(source, R.id.empty_desc, "field 'mEmptyDesc'"), R.id.empty_desc, "field 'mEmptyDesc'", TextView.class);
  }
}
