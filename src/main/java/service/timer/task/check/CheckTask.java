package service.timer.task.check;

import android.util.Log;

import it.beltanex.simblocker.call_receiver_pre24.PhoneCallService;

import java.util.TimerTask;

/**
 * The one-second tick of PhoneCallService before Android 7: counts the service's ticks.
 */
public class CheckTask extends TimerTask {
    public final PhoneCallService service;

    public CheckTask(PhoneCallService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not the main thread.
        service.tickCount++;
        Log.d("it.example.LOG", "Tick " + service.tickCount);
    }
}
