/*
 * Pauses swipe-to-dismiss while the user drags the list: each scroll-state change sets the paused
 * flag of the SwipeDeleteTouchListener, which then ignores new touches and moves.
 */
package app.ui.blockedcalls;

import android.widget.AbsListView;

/**
 * Temporarily disables the swipe on scroll action.
 */
public class ListScrollListener implements AbsListView.OnScrollListener {

    /**
     * The actual SwipeDeleteTouchListener.
     */
    public final SwipeDeleteTouchListener swipeListener;

    /**
     * Constructor of the ListScrollListener.
     * @param listener the SwipeDeleteTouchListener
     */
    public ListScrollListener(final SwipeDeleteTouchListener listener) {
        swipeListener = listener;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view,
                                     final int scrollState) {
        // Only touch scrolling pauses; fling and idle states clear the flag, so swipes work again
        // once the finger lifts.
        swipeListener.paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public void onScroll(final AbsListView view,
                         final int firstVisibleItem,
                         final int visibleItemCount,
                         final int totalItemCount) {
    }

}
