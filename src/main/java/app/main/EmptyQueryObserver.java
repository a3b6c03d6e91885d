package app.main;

import androidx.lifecycle.Observer;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Observer which hides the {@link BottomSheetBehavior} when the query is empty.
 */
public final class EmptyQueryObserver implements Observer {

    /**
     * {@link MainFragment} of the observer.
     */
    public final MainFragment fragment;

    /**
     * Constructor of the observer.
     * @param theFragment the fragment where the observer is influence
     */
    public EmptyQueryObserver(final MainFragment theFragment) {
        fragment = theFragment;
    }

    @Override
    public final void onChanged(final Object o) {
        final String text = (String) o;
        // Null and "" both count as empty. Any other text, even a space, leaves the sheet alone.
        if (text == null || text.length() == 0) {
            // Passes STATE_HIDDEN to the fragment's sheet behavior.
            fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
