package app.core.main.calls.ui.activity;

import androidx.lifecycle.Observer;

import app.telecom.PhoneUtils;

import it.beltanex.simblocker.callmanager.ui.activity.AbsSearchBarActivity;

/**
 * Shows the keyboard while the search field has the focus and hides it when the field loses it.
 */
public final class SearchBarObserver implements Observer {

    public final AbsSearchBarActivity activity;

    public SearchBarObserver(final AbsSearchBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(final Object o) {
        // Unboxing a null or non-Boolean value throws, so the observed data must hold a Boolean.
        final boolean enabled = (Boolean) o;
        PhoneUtils.setKeyboardVisible(activity, activity.searchBarFragment.searchInput, enabled);
    }
}
