package app.main;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Observer which collapses the {@link BottomSheetBehavior} when the value is true.
 */
public final class HideSheetObserver implements Observer {

    /**
     * {@link MainFragment} of the observer.
     */
    public final MainFragment fragment;

    /**
     * Constructor of the observer.
     * @param theFragment the fragment where the observer is influence
     */
    public HideSheetObserver(final MainFragment theFragment) {
        fragment = theFragment;
    }

    @Override
    public final void onChanged(final Object o) {
        final Boolean aBoolean = (Boolean) o;
        // Expects a non-null Boolean. A false value leaves the sheet as it is.
        if (aBoolean) {
            // Passes STATE_COLLAPSED to the fragment's sheet behavior.
            fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
