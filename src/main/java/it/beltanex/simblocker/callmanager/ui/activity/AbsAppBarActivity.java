package it.beltanex.simblocker.callmanager.ui.activity;

import android.annotation.SuppressLint;

import butterknife.ButterKnife;

import app.core.main.calls.ui.activity.BaseActivity;

import java.util.Map;

@SuppressLint("Registered")
public abstract class AbsAppBarActivity extends BaseActivity {
    @Override
    public void onStart() {
        super.onStart();
        // The map read here is left unused; only the bind call below has any effect.
        Map bindings = ButterKnife.a;
        // Binding runs in onStart against the decor view, so it repeats each time the activity
        // becomes visible.
        ButterKnife.a(this, getWindow().getDecorView());
    }
}
