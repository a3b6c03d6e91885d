package app.tasks.ui;

import android.app.AlertDialog;
import android.view.View;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

/**
 * Button handler that closes the given dialog and switches the main screen to the premium
 * navigation item.
 */
public class PremiumNavigationListener implements View.OnClickListener {
    public final TaskListFragment mOwner;
    public final AlertDialog mDialog;

    public PremiumNavigationListener(TaskListFragment owner, AlertDialog dialog){
        this.mOwner = owner;
        this.mDialog = dialog;
    }

    @Override
    public void onClick(View v) {
        mDialog.dismiss();
        // The owner may already be detached from its activity, in which case only the dialog is
        // closed.
        if (mOwner.getActivity() != null){
            ((MainActivity)mOwner.getActivity()).selectMenuItem(R.id.navigation_premium);
        }
    }

}
