/*
 * Receives phone-state broadcasts and, for a ringing call that the blocking rules reject, records
 * the call and tries to end it. onReceive stores the context and intent in fields and keeps a
 * static count of events seen while a network is active. It calls handlePhoneState only when that
 * gate passes and the platform is below Android N. handlePhoneState reads the state and number
 * from the stored intent, strips the number to digits, asks BlockerUtils for a contact id and a
 * block decision, then logs the call, ends it, silences the ringer and clears the result data.
 */
package it.beltanex.simblocker.call_receiver_pre24;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import support.content.permission.PermissionHelper;

import common.text.LogHelper;

import shared.util.block.filter.rules.BlockerUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * These are set by onReceive and read by handlePhoneState, so handlePhoneState must not run
     * before onReceive has stored them.
     */
    public Context context = null;
    public String incomingNumber;
    public Intent intent;
    /**
     * Static, so the count is shared by every receiver instance; it is reset to 0 on an IDLE state
     * or when no network is active.
     */
    public static int callCount = 0;

    public final void handlePhoneState() {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);


        // A broadcast with no state extra does nothing.
        if (state == null) {
            return;
        }


        Log.d("it.example.LOG", " --> Phonestate: " + state + " " + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) + " - " + PermissionHelper.checkPermission(context, Manifest.permission.READ_CALL_LOG));

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            Log.d("it.example.LOG", "New incomming call..." + incomingNumber);

            if (incomingNumber == null) {
                // If this throws, onReceive catches and logs the exception.
                incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                Log.d("it.example.LOG", "Incomming Number:" + incomingNumber);
            }


            // originalNumber keeps the number exactly as received so it can be saved. It stays ""
            // when no number arrived.
            String originalNumber = "";
            if (incomingNumber != null) {
                originalNumber = incomingNumber;

                // Keeps digits only, so "+39 (02) 123-45" becomes "390212345", while
                // originalNumber keeps the formatted text for the log. With no number,
                // incomingNumber stays null.
                incomingNumber = originalNumber.replaceAll("[^0-9]", "");
            }
            // The contact id is worked out once and reused for both the block decision and the
            // saved record.
            int contactId = BlockerUtils.getContactId(context, incomingNumber);

            if (BlockerUtils.shouldBlockCall(context, incomingNumber, 1, contactId)) {
                // ### call is blocked ###

                BlockerUtils.logBlockedCall(context, contactId, 1, originalNumber, "");

                TelecomManager tm = null;


                // If the telecom service cannot be obtained, the method returns after logging, and
                // the call stays recorded as blocked without being ended.
                try {
                    tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                } catch (Exception e) {
                    LogHelper.logException(e, new StringBuilder("Cant use telecommanager endCall"), "it.example.LOG");
                    return;
                }

                // Each action has its own try, so a failure in one still lets the others run.
                try {
                    tm.endCall();
                } catch (Exception e) {
                }
                try {
                    tm.silenceRinger();
                } catch (Exception e) {
                }

                try {
                    setResultData(null);
                } catch (Exception e) {
                }


            }
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final int sdk = Build.VERSION.SDK_INT;


        boolean proceed = false;

        TelephonyManager tmgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
        this.intent = intent;


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no active network; the else branch then skips the check and resets
        // the count.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null) {
            // For example, the first event of a call makes the count 1 and the next makes it 2.
            callCount++;
            proceed = true;
            Log.d("it.example.LOG", "CON " + callCount);
            // --- API level 28 and above ---
            if (sdk > Build.VERSION_CODES.O_MR1) {
                // From API 28, proceed stays true only for a RINGING event that carries a number,
                // or for the second counted event.
                Log.d("it.example.LOG", "Called: " + intent.getStringExtra(TelephonyManager.EXTRA_STATE) + " " + intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));

                // go on only for a ringing call with a number, or on the second event
                if ((intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) && intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) != null) || callCount == 2)
                    proceed = true;
                else
                    proceed = false;
            }
            if (intent.getStringExtra(TelephonyManager.EXTRA_STATE) != null)
                if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    Log.d("it.example.LOG", "IDLE");
                    // The reset comes after the increment, so the next call's first event counts
                    // as 1 again.
                    callCount = 0;
                }


        } else {    // No active network
            proceed = false;
            callCount = 0;
        }

        // Exceptions are logged with their stack trace and not rethrown, so onReceive always
        // returns normally.
        if (proceed && sdk < Build.VERSION_CODES.N) {
            try {
                handlePhoneState();
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.d("it.example.LOG", "Exception: " + e.getMessage() + " \nStacktrace: " + exceptionAsString);
            }
        }

    }
}
