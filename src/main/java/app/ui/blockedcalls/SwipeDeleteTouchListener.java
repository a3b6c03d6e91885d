package app.ui.blockedcalls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener for implementing swipe-to-dismiss.
 * Its effect is to allow the user to swipe one or more items out of a
 * {@link ListView}. Set it as the {@link android.view.View.OnTouchListener}
 * for your {@link ListView} and implement {@link DismissCallbacks} to
 * indicate that an item should be removed.
 */
public class SwipeDeleteTouchListener implements View.OnTouchListener {
    /**
     * Specified time for the animation of the view.
     */
    public long animationTime;

    /**
     * Touch slop offset subtracted from the translation while swiping.
     */
    public int dismissOffset;

    /**
     * Width of the ListView.
     */
    public int viewWidth = 1;

    /**
     * Maximum velocity of a fling.
     */
    public int maxFlingVelocity;

    /**
     * Minimum velocity of a fling that dismisses an item.
     */
    public int minFlingVelocity;

    /**
     * The {@link DismissCallbacks} of this class which will be influenced
     * by the actions of the Listener.
     */
    public DismissCallbacks callbacks;

    /**
     * The {@link ListView} which will be swiped. This has to be specified
     * in the Constructor.
     */
    public ListView listView;

    /**
     * Distance a touch may move before it counts as a swipe.
     */
    public int touchSlop;

    /**
     * The X coordinate when the user started a new touch (tap).
     */
    public float downX;

    /**
     * The Y coordinate when the user started a new touch (tap).
     */
    public float downY;

    /**
     * Flag indicator that a view is swiped.
     */
    public boolean swiping;

    /**
     * the {@link VelocityTracker} which measures the velocity of a swipe.
     */
    public VelocityTracker velocityTracker;

    /**
     * Set while the list is scrolled, so that no swipe starts.
     */
    public boolean paused;

    /**
     * List of pending dismissed views. Which are not finished with the
     * animation and the remove action yet.
     */
    public List<PendingDismiss> pendingDismisses = new ArrayList<PendingDismiss>();

    /**
     * Number of dismiss animations which are still running.
     */
    public int pendingAnimations = 0;

    /**
     * Touched view from the {@link ListView}.
     */
    public View downView;

    /**
     * Position of the touched item.
     */
    public int downPosition;


    /**
     * Constructor for the Listener.
     * @param listview List to be swiped
     * @param dismisscallbacks Callbacks to be influenced
     */
    public SwipeDeleteTouchListener(final ListView listview,
                                    final DismissCallbacks dismisscallbacks) {
        // Slop and fling limits come from ViewConfiguration and are already scaled for screen
        // density.
        ViewConfiguration vc = ViewConfiguration.get(listview.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // The minimum dismiss fling is 16 times the platform minimum, so a slow flick does not
        // remove an item.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Every slide, snap-back and collapse uses the system short animation duration.
        animationTime = listview.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        listView = listview;
        callbacks = dismisscallbacks;
    }

    @Override
    public boolean onTouch(final View view,
                           final MotionEvent motionEvent) {
        // viewWidth starts at 1, so the first touch reads the list width. While the list is still
        // unmeasured the width stays below 2 and is read again on the next touch.
        if (viewWidth < (2)) {
            viewWidth = listView.getWidth();
        }

        // getActionMasked strips the pointer index bits, so the cases match the plain action
        // codes.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // While paused no tracker is obtained, so the MOVE, UP and CANCEL of this gesture
                // all break out early.
                if (paused) {
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                // The hit test is done in list coordinates: raw screen position minus the list's
                // screen position.
                int childCount = listView.getChildCount();
                int[] listViewCoordinates = new int[2];
                listView.getLocationOnScreen(listViewCoordinates);
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        downView = child;
                        break;
                    }
                }

                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    // Items refused by canDismiss get no tracker, so the rest of their gesture is
                    // ignored.
                    if (callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        downView = null;
                    }
                }
                // Returns false so the ListView still receives the down event for pressing,
                // clicking and scrolling.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                // With no tracker, no swipeable item was pressed.
                if (velocityTracker == null) {
                    break;
                }

                // Only a swipe that has started has moved the view and needs to be animated back.
                if (downView != null && swiping) {
                    // cancel
                    downView.animate()
                            .translationX(0)
                            .alpha((1))
                            .setDuration(animationTime)
                            .setListener(null);
                }
                // The tracker is recycled and all gesture state is cleared, ready for the next
                // ACTION_DOWN.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // 1000 gives pixels per second, the same unit as minFlingVelocity and
                // maxFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                // A swipe dismisses by distance or by fling. By distance, with width 1080,
                // |deltaX| must exceed 540. A fling must be within the fling limits, more
                // horizontal than vertical, and in the same direction as the drag.
                boolean dismiss = false;
                boolean dismissRight = false;
                if (Math.abs(deltaX) > (viewWidth / 2) && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > (0);
                } else if (minFlingVelocity <= absVelocityX
                        && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX
                        && swiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < (0)) == (deltaX < (0));
                    dismissRight = velocityTracker.getXVelocity() > (0);
                }
                // downPosition is INVALID_POSITION when a finished batch of dismisses has reset it
                // during this gesture.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    // dismiss
                    final View downView = this.downView; // downView gets null'd before animation ends
                    final int downPosition = this.downPosition;
                    // Counted before the slide starts. The count only drops when the height
                    // collapse ends, so the batch is not reported early.
                    ++pendingAnimations;
                    // Slides a full list width off screen in the swipe direction while fading to
                    // transparent.
                    downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha((0))
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(final Animator animation) {
                                    performDismiss(downView, downPosition);
                                }
                            });
                } else {
                    // cancel
                    downView.animate()
                            .translationX(0)
                            .alpha((1))
                            .setDuration(animationTime)
                            .setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0;
                downY = 0;
                downView = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // If a scroll pauses the listener mid-gesture, moves are no longer tracked, but
                // ACTION_UP still ends the gesture.
                if (velocityTracker == null || paused) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe needs more than touchSlop horizontally and less than half that distance
                // vertically. With deltaX 40, deltaY must stay under 20.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / (2)) {
                    swiping = true;
                    // The offset makes the view start at 0 rather than jump by the slop. With slop
                    // 24 and deltaX 30, the translation is 6.
                    dismissOffset = (deltaX > (0) ? touchSlop : -touchSlop);
                    // Stops parent views from taking over the horizontal gesture.
                    listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The ListView gets a cancel so it drops its pressed state. The pointer index
                    // is kept in the action bits.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex()
                            << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (swiping) {
                    // Alpha falls twice as fast as the drag. With width 1000, deltaX 250 gives 0.5
                    // and deltaX 500 gives 0.
                    downView.setTranslationX(deltaX - dismissOffset);
                    downView.setAlpha(Math.max((0), Math
                            .min((1), (1) - (2) * Math
                                    .abs(deltaX) / viewWidth)));
                    // Moves are consumed only while swiping. Otherwise the list keeps scrolling.
                    return true;
                }
                break;
            }
            default:
                // do nothing
        }
        return false;
    }

    /**
     * Shrinks a swiped out item to zero height and queues it for dismissal.
     * @param dismissView View to be dismissed
     * @param dismissPosition Position to be dismissed
     */
    private void performDismiss(final View dismissView,
                                final int dismissPosition) {
        // Animate the dismissed list item to zero-height and fire the
        // dismiss callback when all dismissed list item animations have
        // completed. This triggers layout on each animation frame.
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        final int originalHeight = dismissView.getHeight();

        // The height shrinks from its measured value down to 1 pixel. originalHeight is kept so it
        // can be restored later.
        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new DismissAnimatorListener(this, originalHeight));

        animator.addUpdateListener(new LayoutHeightUpdater(this, lp, dismissView));
        // The item joins the batch that is reported once pendingAnimations reaches zero.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView));
        animator.start();
    }

    /**
     * The callback interface used by {@link SwipeDeleteTouchListener} to inform its client.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the given position can be dismissed.
         * @param position the position
         * @return true if can be dismissed
         */
        boolean canDismiss(final int position);

        /**
         * Called when the user has indicated they would like to dismiss
         * one or more list item positions.
         * @param listView The originating ListView
         * @param reverseSortedPositions An array of positions to dismiss, sorted in descending order for convenience
         */
        void onDismiss(final ListView listView,
                       final int[] reverseSortedPositions);
    }

    /**
     * A dismissed item which waits until all dismiss animations have ended.
     */
    public class PendingDismiss implements Comparable<Object> {
        /**
         * View of the dismissed item.
         */
        public View view;

        /**
         * Position of the dismissed item.
         */
        public int position;

        /**
         * Constructor for the Pending item, specified by its position.
         * @param pos the position to be dismissed
         * @param theView the view to be dismissed
         */
        public PendingDismiss(final int pos,
                              final View theView) {
            this.position = pos;
            this.view = theView;
        }

        /**
         * Descending order: positions 3 and 7 sort as 7, 3.
         */
        @Override
        /**
         * Implementation of the comparable method.
         * {@inheritDoc}
         */
        public int compareTo(final Object other) {
            // Sort by descending position
            return ((PendingDismiss) other).position - position;
        }
    }
}
