/*
 * An edit field for dialed digits that never raises the soft keyboard on its own: the constructor
 * stops focus from showing it and turns off suggestions, and both focus changes and touches hide
 * the keyboard again whenever the input method is attached to this view. The text stays
 * selectable.
 */
package it.beltanex.simblocker.callmanager.ui.widgets;

import android.app.Service;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

public class DigitsEditText extends AppCompatEditText {

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // OR keeps the input type set by the layout and only adds the no-suggestions flag.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setShowSoftInputOnFocus(false);
        setTextIsSelectable(true);
    }

    /**
     * Hides the soft keyboard whenever the focus of this View changes.
     */
    @Override
    public void onFocusChanged(boolean focused, int direction, Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Service.INPUT_METHOD_SERVICE);

        // Only an input method active for this view is hidden, so focus moving away does not close
        // a keyboard another field owns.
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is handled normally first, and its result is returned unchanged after the
        // keyboard is hidden.
        boolean handled = super.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Service.INPUT_METHOD_SERVICE);

        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return handled;
    }
}
