package app.main;

import b.o.q;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Observer which collapses the {@link BottomSheetBehavior} when the value is true.
 */
public final class HideSheetObserver implements q {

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
    public final void a(final Object o) {
        final Boolean aBoolean = (Boolean) o;
        // Expects a non-null Boolean. A false value leaves the sheet as it is.
        if (aBoolean) {
            // Passes STATE_COLLAPSED to the fragment's sheet behavior.
            fragment.sheetBehavior.K(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
}
