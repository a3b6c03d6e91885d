/*
 * Observer that reruns a RecentsFragment's loader each time a new contact name is emitted, passing
 * the name under the contact_name key.
 */
package app.ui.fragment.listener;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import it.beltanex.simblocker.callmanager.ui.fragment.RecentsFragment;

public final class RecentsNameObserver implements Observer {
    public final RecentsFragment fragment;

    public RecentsNameObserver(RecentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        RecentsFragment recentsFragment = this.fragment;
        String name = (String)value;

        // Does nothing while the fragment is detached; otherwise restarting loader 1 with the
        // fragment as callback drops any earlier load with that id.
        if (recentsFragment.isAttached()) {
            Bundle args = new Bundle();
            args.putString("contact_name", name);
            LoaderManager.getInstance(recentsFragment).restartLoader(1, args, recentsFragment);
        }

    }
}
