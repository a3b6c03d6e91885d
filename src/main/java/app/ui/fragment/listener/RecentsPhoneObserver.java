/*
 * Observer that reruns a RecentsFragment's loader each time a new phone number is emitted, passing
 * it under the phone_number key.
 */
package app.ui.fragment.listener;

import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import it.beltanex.simblocker.callmanager.ui.fragment.RecentsFragment;

public final class RecentsPhoneObserver implements Observer {
    public final RecentsFragment fragment;

    public RecentsPhoneObserver(RecentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        RecentsFragment recentsFragment = this.fragment;
        String phoneNumber = (String)value;

        // Does nothing while the fragment is detached, so no load is started and nothing is
        // logged.
        if (recentsFragment.isAttached()) {
            Bundle args = new Bundle();
            args.putString("phone_number", phoneNumber);
            // Debug log showing the number about to be loaded.
            Log.d("it.beltanex.LOG-Main", "Loading: "+phoneNumber);
            // Restarting loader 1 with the fragment as callback drops any earlier load with that
            // id.
            LoaderManager.getInstance(recentsFragment).restartLoader(1, args, recentsFragment);
        }

    }
}
