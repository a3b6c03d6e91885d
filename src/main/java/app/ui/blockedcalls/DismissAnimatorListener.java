package app.ui.blockedcalls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Collections;

public class DismissAnimatorListener extends AnimatorListenerAdapter {

    /**
     * Height of the item.
     */
    public final int dismissHeight;

    /**
     * the actual swipe listener.
     */
    public final SwipeDeleteTouchListener swipeTouchListener;

    /**
     * Constructor for the Listener.
     * @param listener the parent listener
     * @param originalHeight the original height, because the view will be changed.
     */
    public DismissAnimatorListener(final SwipeDeleteTouchListener listener, final int originalHeight) {
        swipeTouchListener = listener;
        dismissHeight = originalHeight;
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // onDismiss fires only after the last running dismiss in a batch ends, with every queued
        // position at once.
        if (--swipeTouchListener.pendingAnimations == 0) {
            // No active animations, process all pending dismisses.
            // Sort by descending position
            Collections.sort(swipeTouchListener.pendingDismisses);

            int[] dismissPositions = new int[swipeTouchListener.pendingDismisses.size()];
            // The array keeps the sorted order of the list.
            for (int i = (swipeTouchListener.pendingDismisses.size() - 1); i >= 0; i--) {
                dismissPositions[i] = swipeTouchListener.pendingDismisses
                                                                .get(i).position;
            }
            swipeTouchListener.callbacks
                    .onDismiss(swipeTouchListener.listView, dismissPositions);

            // Reset the down position to avoid MotionEvent.ACTION_UP trying to start a dismiss
            swipeTouchListener.downPosition = ListView.INVALID_POSITION;
            ViewGroup.LayoutParams lp;
            // The list reuses these views, so alpha, translation and height are put back before
            // they show other rows.
            for (SwipeDeleteTouchListener.PendingDismiss pendingDismiss : swipeTouchListener.pendingDismisses) {
                // Reset view presentation
                pendingDismiss.view.setAlpha(1);
                pendingDismiss.view.setTranslationX(0);
                lp = pendingDismiss.view.getLayoutParams();
                lp.height = dismissHeight;
                pendingDismiss.view.setLayoutParams(lp);
            }

            // Send a cancel event
            long time = SystemClock.uptimeMillis();
            // A cancel at position 0,0 clears any touch state the list still holds from the
            // gesture.
            MotionEvent cancelEvent = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_CANCEL, 0, 0, (0));
            swipeTouchListener.listView.dispatchTouchEvent(cancelEvent);

            // Cleared last, since the loops above still read the queued items.
            swipeTouchListener.pendingDismisses.clear();
        }
    }
}
