/*
 * Listens to an animator and, once the animation ends, hides the task list fragment's single-task
 * and repeated-task layouts; the other three callbacks do nothing.
 */
package app.tasks.ui;

import android.animation.Animator;
import android.view.View;

public class AnimatorHideListener implements Animator.AnimatorListener {

    public final TaskListFragment mTaskListFragment;

    public AnimatorHideListener(TaskListFragment taskListFragment){
        mTaskListFragment=taskListFragment;
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // The flag is read when the animation ends, so a menu reopened mid-animation keeps both
        // layouts visible.
        if (!mTaskListFragment.menuExpanded){
            mTaskListFragment.singleTaskLayout.setVisibility(View.GONE);
            mTaskListFragment.repeatedTaskLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
