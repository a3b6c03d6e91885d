/*
 * Starts the given intent from the stored context when the dialog button is pressed.
 */
package app.setup;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button that opens the given screen.
 */
public class StartIntentClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final Intent intent;

    public StartIntentClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing screen throws ActivityNotFoundException and a non-exported one throws
        // SecurityException. Both are swallowed, so the button does nothing instead of crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // the screen is gone
        }
    }
}
