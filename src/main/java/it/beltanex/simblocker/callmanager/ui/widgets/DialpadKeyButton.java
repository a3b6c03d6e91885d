/*
 * A frame layout key that passes every change of its pressed state to one optional listener, after
 * the framework has applied it, with the view and whether it is now pressed or lifted.
 */
package it.beltanex.simblocker.callmanager.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Button for keys of the DialpadView.
 */
public class DialpadKeyButton extends FrameLayout {
    public OnPressedListener pressedListener;

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        pressedListener = listener;
    }

    @Override
    public void setPressed(boolean isPressed) {
        super.setPressed(isPressed);
        // With no listener set, a press changes only the view's own state.
        if (pressedListener != null) {
            pressedListener.onPressed(this, isPressed);
        }
    }

    /**
     * Interface to listen for a key button press/lift.
     */
    public interface OnPressedListener {
        public void onPressed(View view, boolean pressed);
    }
}
