/*
 * Swipe-to-refresh handler for a ContactsFragment that restarts its loader and then asks the
 * fragment to reload its contacts.
 */
package app.ui.fragment.listener;

import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import it.beltanex.simblocker.callmanager.ui.fragment.ContactsFragment;

public final class ContactsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final ContactsFragment fragment;

    public ContactsRefreshListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        ContactsFragment contactsFragment = this.fragment;
        // Passes null arguments, so neither a contact_name nor a phone_number value reaches the
        // loader on refresh.
        LoaderManager.getInstance(contactsFragment).restartLoader(1, null, contactsFragment);
        contactsFragment.reloadContacts();
    }
}
