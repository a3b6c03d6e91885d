/*
 * Lives only as long as its dialog. onCreate builds one label per SIM from getSimName, shows them
 * as a list titled with the number, and the dismiss listener finishes the activity whether a SIM
 * was picked or the dialog was cancelled.
 */
package it.beltanex.simblocker.call_handler;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.telecom.CallController;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;

/**
 * Asks on which SIM the call to the extra "number" goes out, for a call that waits for its phone
 * account, and places it there.
 */
public class DialogPhoneAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String number = getIntent().getStringExtra("number");
        // Index 0 is SIM 1 and index 1 is SIM 2, each name formatted into settings_generaltitle.
        String[] sims = {getString(R.string.settings_generaltitle, OngoingCallActivity.getSimName(this, 1)),
                getString(R.string.settings_generaltitle, OngoingCallActivity.getSimName(this, 2))};
        new AlertDialog.Builder(this)
                .setTitle(number)
                .setItems(sims, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0-based, so which + 1 gives the slot, 1 or 2, that placeCall
                        // takes.
                        CallController.placeCall(DialogPhoneAccountActivity.this, number, which + 1);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Also runs after a choice, because picking an item of a list dialog
                        // dismisses it.
                        finish();
                    }
                })
                .show();
    }
}
