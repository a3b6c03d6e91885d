package app.main;

import androidx.lifecycle.Observer;

/**
 * NoopObserver, just leaves the value the way it is.
 */
public final class NoopObserver implements Observer {

    /**
     * Empty observer, so also just a static object instead of
     * creating a new element each time.
     */
    public static final NoopObserver INSTANCE = new NoopObserver();

    @Override
    public final void onChanged(final Object o) {
        // Casts the value to Boolean and does nothing else. The shared INSTANCE holds no state.
        final boolean enabled = (Boolean) o;
        // Does nothing.
    }
}
