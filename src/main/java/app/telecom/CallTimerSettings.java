/*
 * Lazily builds one shared instance whose constructor fills the static timerDefaults map with the
 * default values of the reject-call and answer-call timer preferences, keyed by their string
 * resource ids.
 */
package app.telecom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import it.beltanex.simblocker.R;

public class CallTimerSettings {
    @SuppressLint("StaticFieldLeak")
    public static CallTimerSettings instance;
    public final static SparseArray<Object> timerDefaults = new SparseArray<>();

    public CallTimerSettings(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context);

        // Every construction writes these two entries again into the static map, overwriting the
        // earlier values.
        timerDefaults.put(R.string.pref_reject_call_timer_key,
                context.getString(R.string.pref_reject_call_timer_default_value));

        timerDefaults.put(R.string.pref_answer_call_timer_key,
                context.getString(R.string.pref_answer_call_timer_default_value));

    }

    /**
     * The first call builds the instance with the application context, and later calls return that
     * same object.
     */
    public static CallTimerSettings getInstance(Context context) {
        if (CallTimerSettings.instance == null) {
            CallTimerSettings.instance = new CallTimerSettings(context.getApplicationContext());
        }

        return CallTimerSettings.instance;
    }
}
