/*
 * Builds the ongoing notification that shows, for each SIM slot, the current block mode as text
 * and icon, and keeps it current with one-shot alarms. updateNotification reads its settings from
 * the SIM-BLOCKER-FILTER preferences, lets active tasks from TaskStore override the stored modes,
 * posts the notification under id 1012, then sets an alarm per slot at that slot's next block
 * time. Each alarm fires BackgroundNotificationRefresh, which calls updateNotification again, so
 * the cycle repeats. The two RemoteViews are static and rebuilt on every enabled update. As a
 * receiver it handles the close button's broadcast and any other broadcast by opening the main
 * activity.
 */
package it.beltanex.simblocker.notification_sms;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.model.TaskItem;
import app.database.TaskStore;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Shows the fixed background notification with the block mode of each SIM slot
 * and handles clicks on it.
 */
public class BackgroundServiceNotificationUtility extends BroadcastReceiver {
    /**
     * Replaced on each enabled update; they hold the expanded and collapsed content of the posted
     * notification.
     */
    public static RemoteViews expandedViews;
    public static RemoteViews collapsedViews;

    /**
     * Cancels the background notification and its scheduled job.
     */
    public static void cancelNotification(Context context) {
        // Same id as nm.notify in updateNotification, so this removes the posted notification.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1012);

        // Cancels only a JobScheduler job with id 172; the refresh alarms are cancelled in
        // updateNotification just before each is set again.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.cancel(172);
    }

    /**
     * Shows the background notification with the current block mode of each slot
     * if it is enabled in the settings, and schedules its next refresh.
     * If canceled is set, the old notification is removed first and the app language is applied.
     */
    public static void updateNotification(Context context, boolean canceled) {
        // Every setting read below comes from this one private preferences file.
        SharedPreferences preferences = context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);

        // Only callers passing true remove the old notification and reapply the language; the
        // alarm receiver passes false.
        if (canceled) {
            cancelNotification(context);

            /**
             * Update language in notification...
             */
            if (preferences != null && preferences.getString("SETTINGS-APP-LANGUAGE", null) != null) {
                String languagecode = preferences.getString("SETTINGS-APP-LANGUAGE", null);
                String[] languagearray = context.getResources().getStringArray(R.array.settings_app_languages_val);

                // The code is applied only if it is one of the values in
                // settings_app_languages_val; a stored code not listed there leaves the current
                // locale.
                if (languagearray != null && languagecode != null && Arrays.asList(languagearray).contains(languagecode)) {
                    Locale locale = new Locale(languagecode);
                    Resources resources = context.getResources();
                    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                    Configuration configuration = resources.getConfiguration();
                    configuration.locale = locale;
                    // This changes the locale of the context's resources, so the strings and
                    // arrays read below come out in the chosen language.
                    resources.updateConfiguration(configuration, displayMetrics);
                }
            }
        }

        // With the fixed-notification setting off, which is the default, nothing is posted and no
        // alarm is set; a notification already shown stays unless canceled was true.
        if (preferences.getBoolean("SETTINGS-APP-FIXED-NOTIFICATION", false)) {


            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; creating a channel that already exists is
            // allowed, so this runs on every update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(new NotificationChannel("Background_Service", "Backgrund", NotificationManager.IMPORTANCE_HIGH));
            }

            // Value 2 selects the dual layouts with two slot rows and SIM names; any other value,
            // including the default 1, uses the single layout for both views.
            if (preferences.getInt("DualSimModeByIntro", 1) == 2) {
                expandedViews = new RemoteViews(context.getPackageName(), R.layout.notification_backgroundservice_dual);
                collapsedViews = new RemoteViews(context.getPackageName(), R.layout.notification_backgroundservice_dual_collapsed);
            } else {
                expandedViews = new RemoteViews(context.getPackageName(), R.layout.notification_backgroundservice_single);
                collapsedViews = new RemoteViews(context.getPackageName(), R.layout.notification_backgroundservice_single);
            }

            // The channel id must match the one created above for the notification to show on
            // Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Background_Service");
            builder.setSmallIcon(R.drawable.simblocker_notificationicon);
            builder.setCustomContentView(collapsedViews);
            builder.setCustomBigContentView(expandedViews);
            builder.setAutoCancel(false);

            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setLocalOnly(true);
            builder.setOnlyAlertOnce(true);
            // Ongoing and not auto-cancelled, so the user cannot swipe it away; only-alert-once
            // keeps reposts under the same id from alerting again.
            builder.setOngoing(true);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // Broadcast back to this receiver; the extra value 1 tells onReceive that the close
            // button was pressed.
            Intent closeintent = new Intent(context, BackgroundServiceNotificationUtility.class);
            closeintent.putExtra("backgroundservice", 1);
            PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, 0, closeintent, 0);
            // Only the expanded layout gets the close action.
            expandedViews.setOnClickPendingIntent(R.id.notification_background_close, closePendingIntent);

            Intent startintent = new Intent(context, MainActivity.class);
            startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Opens MainActivity in a fresh task; FLAG_ONE_SHOT lets this PendingIntent be sent
            // only once.
            PendingIntent contentPendingIntent = PendingIntent.getActivity(context, 0, startintent, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(contentPendingIntent);

            /**
             * Get Block mode for each slot
             */
            int sim1blockmode = preferences.getInt("SETTINGS_BLOCKMODE_SIM1", 0);
            int sim2blockmode = preferences.getInt("SETTINGS_BLOCKMODE_SIM2", 0);

            // The store stays open until both next block times are read below, and is then closed
            // through its helper.
            TaskStore db = new TaskStore(context);
            db.open();
            List<TaskItem> sim1Tasks = db.getActiveTasks(1);
            // Each active task replaces the mode, so the last task in the list wins; e.g. stored
            // mode 0 with active tasks of modes 2 then 3 shows 3, and an empty list keeps 0.
            for (TaskItem t : sim1Tasks) {
                sim1blockmode = t.blockMode;
            }
            List<TaskItem> sim2Tasks = db.getActiveTasks(2);
            for (TaskItem t : sim2Tasks) {
                sim2blockmode = t.blockMode;
            }

            /**
             * translate blockmode into text for each slot
             */
            collapsedViews.setTextViewText(R.id.notification_bg_slot1text, context.getResources().getStringArray(R.array.filter_blockmodes_short)[sim1blockmode]);
            // The slot 2 texts and icons are also set in single mode, on the same single layout.
            expandedViews.setTextViewText(R.id.notification_bg_slot1text, context.getResources().getStringArray(R.array.filter_blockmodes_short)[sim1blockmode]);
            collapsedViews.setTextViewText(R.id.notification_bg_slot2text, context.getResources().getStringArray(R.array.filter_blockmodes_short)[sim2blockmode]);
            expandedViews.setTextViewText(R.id.notification_bg_slot2text, context.getResources().getStringArray(R.array.filter_blockmodes_short)[sim2blockmode]);

            if (preferences.getInt("DualSimModeByIntro", 1) == 2) {
                // A stored SIM name wins over the default string; the titles are set only in dual
                // mode.
                collapsedViews.setTextViewText(R.id.notification_bg_slot1title, preferences.getString("DUAL-SIM-NAME-SIM1",
                        context.getString(R.string.settings_dualsim_sim1namedefault)));
                expandedViews.setTextViewText(R.id.notification_bg_slot1title, preferences.getString("DUAL-SIM-NAME-SIM1",
                        context.getString(R.string.settings_dualsim_sim1namedefault)));

                collapsedViews.setTextViewText(R.id.notification_bg_slot2title, preferences.getString("DUAL-SIM-NAME-SIM2",
                        context.getString(R.string.settings_dualsim_sim2namedefault)));
                expandedViews.setTextViewText(R.id.notification_bg_slot2title, preferences.getString("DUAL-SIM-NAME-SIM2",
                        context.getString(R.string.settings_dualsim_sim2namedefault)));
            }

            /**
             * Now add icons to remote views
             */
            TypedArray icons = context.getResources().obtainTypedArray(R.array.filter_blockmodes_icons);
            collapsedViews.setImageViewResource(R.id.notification_bg_slot1icon, icons.getResourceId(sim1blockmode, 0));
            expandedViews.setImageViewResource(R.id.notification_bg_slot1icon, icons.getResourceId(sim1blockmode, 0));

            collapsedViews.setImageViewResource(R.id.notification_bg_slot2icon, icons.getResourceId(sim2blockmode, 0));
            expandedViews.setImageViewResource(R.id.notification_bg_slot2icon, icons.getResourceId(sim2blockmode, 0));
            // Recycling comes after the last getResourceId, since a recycled TypedArray must no
            // longer be read.
            icons.recycle();


            // Posting under the same id replaces the notification shown before.
            nm.notify(1012, builder.build());
            // Schedule a refresh at the next block time of each slot
            long nextjobtime1 = db.nextBlockTime(1);
            long nextjobtime2 = db.nextBlockTime(2);

            // A failure while closing is ignored, so the alarms below are still set.
            try {
                db.helper.close();
                Log.d("it.beltanex.LOG", "---->Closing Database!");
            } catch (Exception exw) {
            }

            if (nextjobtime1 != Long.MAX_VALUE) {
                Log.d("it.beltanex.LOG", "JOB: Doing JOB SIM1 " + nextjobtime1);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Request codes 172 and 173 give each slot its own PendingIntent, so the two
                // alarms do not replace each other; cancelling first drops an earlier alarm of
                // this slot.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 172, new Intent(context, BackgroundNotificationRefresh.class), PendingIntent.FLAG_ONE_SHOT);
                am.cancel(pendingIntent);
                // RTC_WAKEUP uses wall-clock time and wakes the device; the alarm fires 2000 ms
                // after the block time.
                am.set(AlarmManager.RTC_WAKEUP, nextjobtime1 + 2000, pendingIntent);
                // Used only for the log: e.g. a block time 60000 ms from now gives 62000 ms,
                // logged as 0 days, 0 h, 1 min, 2 sec, since 62 seconds less the 60 seconds of
                // whole minutes leaves 2.
                long delayMillis = (nextjobtime1 - System.currentTimeMillis() + 2000);
                Log.d("it.beltanex.LOG", "JOB: Start Job in: " + String.format("%d days, %d h, %d min, %d sec",
                        TimeUnit.MILLISECONDS.toDays(delayMillis),
                        TimeUnit.MILLISECONDS.toHours(delayMillis),
                        TimeUnit.MILLISECONDS.toMinutes(delayMillis),
                        TimeUnit.MILLISECONDS.toSeconds(delayMillis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(delayMillis))
                ) + " --  JOB-Time: " + nextjobtime1);
            }

            if (nextjobtime2 != Long.MAX_VALUE) {
                Log.d("it.beltanex.LOG", "JOB: Doing JOB SIM2 " + nextjobtime2);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Same steps as for slot 1, under request code 173.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 173, new Intent(context, BackgroundNotificationRefresh.class), PendingIntent.FLAG_ONE_SHOT);
                am.cancel(pendingIntent);
                am.set(AlarmManager.RTC_WAKEUP, nextjobtime2 + 2000, pendingIntent);
                long delayMillis = (nextjobtime2 - System.currentTimeMillis() + 2000);
                Log.d("it.beltanex.LOG", "JOB: Start Job in: " + String.format("%d days, %d h, %d min, %d sec",
                        TimeUnit.MILLISECONDS.toDays(delayMillis),
                        TimeUnit.MILLISECONDS.toHours(delayMillis),
                        TimeUnit.MILLISECONDS.toMinutes(delayMillis),
                        TimeUnit.MILLISECONDS.toSeconds(delayMillis) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(delayMillis))
                ) + " --  JOB-Time: " + nextjobtime2);
            }
        }
    }


    /**
     * Handles clicks on the background notification: the close button
     * or the notification itself opens the main screen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // getInt gives 0 when the extra is missing, so only the close button's broadcast carries
        // 1.
        Log.d("it.beltanex.LOG", "Click ON: " + (intent.getExtras() != null ? intent.getExtras().getInt("backgroundservice") : 0));
        if (intent.getExtras() != null && intent.getExtras().getInt("backgroundservice") == 1) {
            Log.d("it.beltanex.LOG", "Click on Dismiss!");
            // Opens the main activity with the backgroundnotificationclose extra set to the string
            // true; ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade.
            context.startActivity(new Intent(context, MainActivity.class).putExtra("backgroundnotificationclose", "true").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } else {
            Log.d("it.beltanex.LOG", "Click on Notification!");
            /**
             * Open Main-Screen
             */
            context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
