package app.core.main.calls.ui.activity;

import android.annotation.SuppressLint;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
@SuppressLint("Registered")
public abstract class BaseActivity extends AppCompatActivity {
}
