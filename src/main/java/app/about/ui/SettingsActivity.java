package app.about.ui;

import android.os.Bundle;

import app.core.main.calls.ui.activity.BaseActivity;

/**
 * Shows the app settings; finishes with result 11 when MainActivity must restart.
 */
public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the settings fragment itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new AppSettingsFragment()).commit();
        }
    }
}
