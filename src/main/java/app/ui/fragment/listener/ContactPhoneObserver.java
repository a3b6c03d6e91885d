/*
 * Observer that reruns a ContactsFragment's loader each time a new phone number is emitted,
 * passing it under the phone_number key.
 */
package app.ui.fragment.listener;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import it.beltanex.simblocker.callmanager.ui.fragment.ContactsFragment;

public final class ContactPhoneObserver implements Observer {
    public final ContactsFragment fragment;

    public ContactPhoneObserver(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        ContactsFragment contactsFragment = this.fragment;
        String phoneNumber = (String)value;

        // Does nothing while the fragment is detached; otherwise restarting loader 1 with the
        // fragment as callback drops any earlier load with that id.
        if (contactsFragment.isAttached()) {
            Bundle args = new Bundle();
            args.putString("phone_number", phoneNumber);
            LoaderManager.getInstance(contactsFragment).restartLoader(1, args, contactsFragment);
        }

    }
}
