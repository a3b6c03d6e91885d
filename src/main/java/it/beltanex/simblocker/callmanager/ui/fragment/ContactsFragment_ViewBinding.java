/*
 * Binds the contacts fragment's views once the base recycler-view binding has run. Each required
 * view is found by id in the inflated layout, cast to its expected type and stored in a fragment
 * field; a missing id or wrong type makes the lookup fail with the quoted field text. The
 * enable-contacts button also gets a debounced click listener that requests the contacts
 * permission.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import android.Manifest;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.google.FastScroller;
import it.beltanex.simblocker.callmanager.ui.fragment.base.AbsRecyclerViewFragment_ViewBinding;

public class ContactsFragment_ViewBinding extends AbsRecyclerViewFragment_ViewBinding {
    /**
     * Holds the same view as the fragment's mEnableContactsButton, the one carrying the click
     * listener.
     */
    public View enableContactsButtonView;

    public ContactsFragment_ViewBinding(final ContactsFragment fragment, View view) {
        // The base binding runs first, so the fields below are set after it.
        super(fragment, view);

        fragment.mFastScroller = Utils.castView(Utils.findRequiredView(view, R.id.fast_scroller, "field 'mFastScroller'"), R
                .id.fast_scroller, "field 'mFastScroller'", FastScroller.class);
        fragment.mRefreshLayout = Utils.castView(Utils.findRequiredView(view, R.id.contacts_refresh_layout, "field 'mRefreshLayout'"), R
                .id.contacts_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
        fragment.mAnchoredHeader = Utils.castView(Utils.findRequiredView(view, R.id.item_header, "field 'mAnchoredHeader'"), R
                .id.item_header, "field 'mAnchoredHeader'", TextView.class);

        // One lookup serves both the typed field and the listener, so the error text names both.
        View view1 = Utils.findRequiredView(view, R.id.enable_contacts_btn,
                "field 'mEnableContactsButton' and method 'askForContactsPermission'");
        fragment.mEnableContactsButton = Utils.castView(view1, R.id.enable_contacts_btn, "field 'mEnableContactsButton'", Button.class);
        enableContactsButtonView = view1;
        // The debouncing listener ignores rapid repeat clicks, so a double tap doesn't send two
        // permission requests.
        view1.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                // Asks for READ_CONTACTS with request code 10; the permission result is delivered
                // with that code, so the handler must match it. The call goes through
                // fragment.getActivity(), not the fragment itself.
                fragment.getActivity().requestPermissions(
                        new String[]{Manifest.permission.READ_CONTACTS},
                        10);
            }
        });

        // Left as a plain View with no cast, so any view type fits the empty-state container.
        fragment.mEmptyState = Utils.findRequiredView(view, R.id.empty_state, "field 'mEmptyState'");
        fragment.mEmptyTitle = Utils.castView(Utils.findRequiredView(view, R.id.empty_title, "field 'mEmptyTitle'"), R
                .id.empty_title, "field 'mEmptyTitle'", TextView.class);
        fragment.mEmptyDesc = Utils.castView(Utils.findRequiredView(view, R.id.empty_desc, "field 'mEmptyDesc'"), R
                .id.empty_desc, "field 'mEmptyDesc'", TextView.class);
    }
}
