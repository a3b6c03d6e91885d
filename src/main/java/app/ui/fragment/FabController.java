package app.ui.fragment;

import android.app.Activity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * The dialer page's two floating buttons; the page in front gives their icons and takes their clicks.
 */
public class FabController {
    public final FloatingActionButton rightFab;
    public final FloatingActionButton leftFab;
    public final Activity activity;
    /**
     * Null until a page takes the clicks; the page in front sets it.
     */
    public FabListener listener;

    public FabController(FloatingActionButton rightFab, FloatingActionButton leftFab, Activity activity) {
        this.rightFab = rightFab;
        this.leftFab = leftFab;
        this.activity = activity;
    }

    public interface FabListener {
        void onRightFabClick();

        void onLeftFabClick();
    }

    /**
     * Index 0 holds the right button's icon and index 1 the left one's, as the getFabIcons text
     * orders them.
     */
    public interface FabIconProvider {
        /**
         * The icons of the right and the left button; -1 for none.
         */
        int[] getFabIcons();
    }
}
