package it.beltanex.simblocker.callmanager.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import it.beltanex.simblocker.R;

/**
 * The dialpad: the digits field with its delete button, and the keys 0-9, * and # as
 * DialpadKeyButtons (ids one .. nine, zero, star, pound).
 */
public class DialpadView extends LinearLayout {

    public DialpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with this view as its parent, so its views become children before
        // ButterKnife binds them.
        inflate(context, R.layout.dialpad_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Without editing, the digits only show what was pressed, and the delete button is hidden.
     */
    public void setDigitsCanBeEdited(boolean canBeEdited) {
        // INVISIBLE rather than GONE keeps the button's space, so the digits field does not shift
        // between modes.
        findViewById(R.id.button_delete).setVisibility(canBeEdited ? VISIBLE : INVISIBLE);
        EditText digits = findViewById(R.id.digits_edit_text);
        digits.setClickable(canBeEdited);
        digits.setLongClickable(canBeEdited);
        digits.setFocusableInTouchMode(canBeEdited);
        // The cursor stays hidden in both modes.
        digits.setCursorVisible(false);
    }

    public void setShowVoicemailButton(boolean show) {
        // INVISIBLE keeps the key's space in the layout.
        findViewById(R.id.dialpad_key_voicemail).setVisibility(show ? VISIBLE : INVISIBLE);
    }
}
