/*
 * Below Android N, restarts PhoneCallService on its own close action, which
 * PhoneCallService.onDestroy sends, and on boot completed, user present or power connected.
 * BlockerUtils is initialized on every broadcast before the version check.
 */
package it.beltanex.simblocker.call_receiver_pre24;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import shared.util.block.filter.rules.BlockerUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class RestartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        BlockerUtils.initialize(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                // ### restart service on events ###
                if (intent.getAction().equals("SIMBlockerAppCloseAction")
                        || "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())
                        || "android.intent.action.USER_PRESENT".equals(intent.getAction())
                        || "android.intent.action.ACTION_POWER_CONNECTED".equals(intent.getAction()))

                {
                    Log.d("it.example.LOG", "PhoneCallService has been stopped! - Trying to restart it!");
                    // If the service is already running, it returns early from onStartCommand
                    // while its timer exists, so repeated events register no duplicate receivers.
                    context.startService(new Intent(context,
                            PhoneCallService.class));

                }
            } catch (Exception e) {
                Log.d("it.example.LOG", "ERROR");
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.d("it.example.LOG", "Exception: " + e.getMessage() + " \nStacktrace: " + exceptionAsString);
            }
        }
    }
}
