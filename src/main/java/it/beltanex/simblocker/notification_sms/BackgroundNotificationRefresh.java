/*
 * Receives the alarms set by the background notification and rebuilds it without cancelling first,
 * so the language is not reapplied; the rebuild also schedules the next alarm.
 */
package it.beltanex.simblocker.notification_sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Refreshes the background notification when a scheduled alarm fires.
 */
public class BackgroundNotificationRefresh extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("it.beltanex.LOG", "JOB: Yes doing my JOB ");
        BackgroundServiceNotificationUtility.updateNotification(context, false);
    }
}
