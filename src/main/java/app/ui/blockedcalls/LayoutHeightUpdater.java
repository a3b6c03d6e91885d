package app.ui.blockedcalls;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drives the collapse of a dismissed item. The value comes from ValueAnimator.ofInt, so it is an
 * Integer.
 */
public class LayoutHeightUpdater implements ValueAnimator.AnimatorUpdateListener  {
    /**
     * {@link ViewGroup.LayoutParams} of the dismissed item.
     */
    public final ViewGroup.LayoutParams layoutParams;

    /**
     * {@link View} to be updated.
     */
    public final View targetView;

    /**
     * Constructor for {@link ValueAnimator.AnimatorUpdateListener}.
     * @param listener the parent listener
     * @param layoutParams Layout of View to be updated
     * @param view View to be updated
     */
    public LayoutHeightUpdater(final SwipeDeleteTouchListener listener,
                               final ViewGroup.LayoutParams layoutParams,
                               final View view) {
        this.layoutParams = layoutParams;
        targetView = view;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        // Setting the params again triggers a new layout, so the row shrinks frame by frame.
        targetView.setLayoutParams(layoutParams);
    }
}
