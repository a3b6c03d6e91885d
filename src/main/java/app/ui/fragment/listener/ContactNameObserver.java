/*
 * Observer that reruns a ContactsFragment's loader each time a new contact name is emitted,
 * passing the name under the contact_name key.
 */
package app.ui.fragment.listener;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import it.beltanex.simblocker.callmanager.ui.fragment.ContactsFragment;

public final class ContactNameObserver implements Observer {
    public final ContactsFragment fragment;

    public ContactNameObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        ContactsFragment contactsFragment = this.fragment;
        String name = (String)value;

        // Does nothing while the fragment is detached; otherwise restarting loader 1 with the
        // fragment as callback drops any earlier load with that id.
        if (contactsFragment.isAttached()) {
            Bundle args = new Bundle();
            args.putString("contact_name", name);
            LoaderManager.getInstance(contactsFragment).restartLoader(1, args, contactsFragment);
        }

    }
}
