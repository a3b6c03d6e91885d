package it.beltanex.simblocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.analytics.FirebaseAnalytics;

import common.sim.SimUtils;

public class MainActivity extends AppCompatActivity {

    public static FirebaseAnalytics firebaseAnalytics;
    private static BillingProcessor billingProcessor;

    /**
     * The one billing processor of the app, made with the first context that is not null and no
     * licence key, so purchases stay unverified.
     */
    public static BillingProcessor getBillingProcessor(Context context) {
        if (billingProcessor == null && context != null) {
            billingProcessor = new BillingProcessor(context.getApplicationContext(), null, null);
        }
        return billingProcessor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        getBillingProcessor(this);

        SharedPreferences prefs = getSharedPreferences("SIM-BLOCKER-FILTER", MODE_PRIVATE);
        // first start: the SIM mode that the intro would store
        if (!prefs.contains("DualSimModeByIntro")) {
            prefs.edit().putInt("DualSimModeByIntro", SimUtils.isDualSim(this, false) ? 2 : 1).apply();
        }
    }
}
