package it.beltanex.simblocker.call_receiver_pre24;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import service.timer.task.check.CheckTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Works only below API 24. It registers the receivers at runtime and runs the check timer.
 */
public class PhoneCallService extends Service {


    // Task run by the timer
    public TimerTask timerTask;

    /**
     * The receivers that the first start registers.
     */
    public static BroadcastReceiver phoneCallReceiver;
    public static BroadcastReceiver restartReceiver;

    // Timer that runs timerTask every second
    public Timer timer;

    public int tickCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A start while it runs keeps its timer and receivers, so each call is handled once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && timer != null) {
            return START_STICKY;
        }

        // On API 24 and above the service stops itself at once and asks not to be restarted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            timer = new Timer();
            timerTask = new CheckTask(this);

            phoneCallReceiver = new PhoneCallReceiver();
            restartReceiver = new RestartReceiver();

            IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE"); // get these broadcasted intents
            // High priority places this receiver early in the ordered PHONE_STATE broadcast.
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            IntentFilter restartfilter = new IntentFilter("android.intent.action.BOOT_COMPLETED");
            restartfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

            registerReceiver(phoneCallReceiver, filter);
            registerReceiver(restartReceiver, restartfilter);
            // ### start execution of task after one second -> will repeat the same call as loop ###
            timer.schedule(timerTask, 1000, 1000);
            return START_STICKY; // will be restarted if killed
        } else {
            try {
                stopSelf();
            } catch (Exception e) {
            }

            return START_NOT_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sends the close action to RestartReceiver so the service is started again.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            Log.d("it.example.LOG" + "-Main", "ondestroy!");

            Intent broadcastIntent = new Intent(this, RestartReceiver.class);
            broadcastIntent.setAction("SIMBlockerAppCloseAction");


            sendBroadcast(broadcastIntent);

            // Cancelling the timer stops the CheckTask ticks. Nulling it prevents a second cancel.
            // The receivers that the same start registered go with it.
            if (timer != null) {
                timer.cancel();
                timer = null;
                unregisterReceiver(phoneCallReceiver);
                unregisterReceiver(restartReceiver);
            }
        }
    }
}
