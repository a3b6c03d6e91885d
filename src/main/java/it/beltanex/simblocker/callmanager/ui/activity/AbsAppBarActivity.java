/*
 * Base activity that, on every start, binds ButterKnife-annotated fields of subclasses against the
 * window's decor view, after BaseActivity's own onStart has run.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.annotation.SuppressLint;

import butterknife.ButterKnife;

import app.core.main.calls.ui.activity.BaseActivity;

@SuppressLint("Registered")
public abstract class AbsAppBarActivity extends BaseActivity {
    @Override
    public void onStart() {
        super.onStart();
        ButterKnife.bind(this, getWindow().getDecorView());
    }
}
