/*
 * Observer bound to a DialpadFragment that casts each new value to String and compares it with the
 * fragment's digit field reduced to the characters 0 to 9.
 */
package app.ui.fragment.listener;

import androidx.lifecycle.Observer;

import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;

public final class DialpadDigitsObserver implements Observer {
    public final DialpadFragment fragment;

    public DialpadDigitsObserver(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        ((String)value).equals(this.fragment.mDigits.getText().toString().replaceAll("[^0-9]", ""));
    }
}
