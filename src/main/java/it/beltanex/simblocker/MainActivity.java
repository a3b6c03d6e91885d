/*
 * Hosts the app's pages in one container behind a navigation drawer. onCreate loads the
 * preferences and applies language and night mode before the base class builds the UI, then sets
 * up the drawer and, on a fresh start, picks the first page from the launching intent or the
 * stored start page and asks once for the dialer role and permissions. selectMenuItem is the
 * single path that swaps pages, for onCreate and for drawer taps alike. The settings screen is
 * started for a result, and result code 11 from it recreates the activity so the new settings take
 * effect.
 */
package it.beltanex.simblocker;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.about.ui.SettingsActivity;
import app.main.MainFragment;
import app.premium.PremiumFragment;
import app.tasks.ui.TaskListFragment;
import app.ui.blockedcalls.BlockedCallsFragment;
import app.ui.lists.NumberListFragment;
import app.ui.statistics.StatisticsFragment;
import common.sim.SimUtils;

import it.beltanex.simblocker.callmanager.ui.activity.AbsSearchBarActivity;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's start: the pages behind the navigation drawer, the start page of the settings and the
 * intents that open a page.
 */
public class MainActivity extends AbsSearchBarActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The pages of SETTINGS_STARTPAGE, in the order of settings_app_defaultstartpage_options.
     */
    private static final int[] START_PAGES = {R.id.navigation_home, R.id.navigation_dialer, R.id.navigation_blockedcalls,
            R.id.navigation_tasks, R.id.navigation_blacklist, R.id.navigation_whitelist};

    /**
     * Public and static so any class can read it; it stays null until the first onCreate sets it.
     */
    public static FirebaseAnalytics firebaseAnalytics;
    private static BillingProcessor billingProcessor;

    public SharedPreferences prefs;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * The number of a DIAL or tel: intent, for the dialer page.
     */
    public String dialNumber;

    /**
     * The one billing processor of the app, made with the first context that is not null and no
     * licence key, so purchases stay unverified.
     */
    public static BillingProcessor getBillingProcessor(Context context) {
        // Built lazily from the application context, so it outlives this activity; a call with a
        // null context before any other call returns null.
        if (billingProcessor == null && context != null) {
            billingProcessor = new BillingProcessor(context.getApplicationContext(), null, null);
        }
        return billingProcessor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loaded before anything else because applyLanguageAndDarkMode reads it, and that has to
        // run before super.onCreate.
        prefs = getSharedPreferences("SIM-BLOCKER-FILTER", MODE_PRIVATE);
        // Runs before super.onCreate and setContentView so the night mode and locale are in place
        // when the layout is inflated.
        applyLanguageAndDarkMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Creates the shared billing processor early; the returned value is not needed here.
        getBillingProcessor(this);

        // first start: the SIM mode that the intro would store
        if (!prefs.contains("DualSimModeByIntro")) {
            // Stores 2 when more than one SIM is active, else 1; without READ_PHONE_STATE
            // isDualSim returns the fallback false, so a first start without that permission
            // stores 1.
            prefs.edit().putInt("DualSimModeByIntro", SimUtils.isDualSim(this, false) ? 2 : 1).apply();
        }

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_open, R.string.navigation_close);
        drawerLayout.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // syncState after adding the listener makes the toggle's icon match the drawer's current
        // open or closed state.
        toggle.syncState();

        Intent intent = getIntent();
        // A launch carrying backgroundnotificationclose turns the fixed-notification setting off
        // and cancels that notification; this check runs on every onCreate, restored or not.
        if (intent.getStringExtra("backgroundnotificationclose") != null) {
            prefs.edit().putBoolean("SETTINGS-APP-FIXED-NOTIFICATION", false).apply();
            BackgroundServiceNotificationUtility.cancelNotification(this);
        }
        // Only on a fresh start: after a restore the fragment manager brings back the shown page.
        if (savedInstanceState == null) {
            // Order of precedence: a notificationsimid extra opens the blocked calls, then a DIAL
            // action or tel: data opens the dialer, otherwise the stored start page is shown.
            if (intent.getExtras() != null && intent.getExtras().get("notificationsimid") != null) {
                selectMenuItem(R.id.navigation_blockedcalls);
            } else if (Intent.ACTION_DIAL.equals(intent.getAction()) || (intent.getData() != null && "tel".equals(intent.getScheme()))) {
                // For tel:0123 this keeps 0123 in its encoded form; a DIAL intent without data
                // leaves it null. selectMenuItem hands it to the dialer page and then clears it.
                dialNumber = intent.getData() == null ? null : intent.getData().getEncodedSchemeSpecificPart();
                selectMenuItem(R.id.navigation_dialer);
            } else {
                int startPage = prefs.getInt("SETTINGS_STARTPAGE", 0);
                // A stored index of 6 or more falls back to 0, the home page.
                selectMenuItem(START_PAGES[startPage < START_PAGES.length ? startPage : 0]);
            }
            askForRoleAndPermissions();
        }
    }

    /**
     * Applies the language and the dark mode that the settings stored.
     */
    public void applyLanguageAndDarkMode() {
        // 0 forces night mode, 1 forces day mode, and 2, the default, or any other value follows
        // the system.
        int darkUi = prefs.getInt("SETTINGS-APP-DARKUI", 2);
        AppCompatDelegate.setDefaultNightMode(darkUi == 0 ? AppCompatDelegate.MODE_NIGHT_YES
                : darkUi == 1 ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        String language = prefs.getString("SETTINGS-APP-LANGUAGE", null);
        // A stored language is applied only if it is one of settings_app_languages_val; otherwise,
        // or with none stored, the current locale stays.
        if (language != null && Arrays.asList(getResources().getStringArray(R.array.settings_app_languages_val)).contains(language)) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(new Locale(language));
            // Rewrites the configuration of this activity's resources in place, so strings loaded
            // afterwards use the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Asks once for the default dialer role and the permissions that blocking, the dialer and the
     * call screen use.
     */
    public void askForRoleAndPermissions() {
        // The flag is written before any request is shown, so the requests appear at most once,
        // whatever the user answers.
        if (prefs.getBoolean("PERMISSIONS_ASKED", false)) {
            return;
        }
        prefs.edit().putBoolean("PERMISSIONS_ASKED", true).apply();
        // Android 10 and later ask for the dialer role through RoleManager, and only when it is
        // not already held; older versions always start the change-default-dialer screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = getSystemService(RoleManager.class);
            if (roleManager != null && !roleManager.isRoleHeld(RoleManager.ROLE_DIALER)) {
                // Request code 12; onActivityResult acts only on 11, so the answer is not handled
                // in this class.
                startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER), 12);
            }
        } else {
            startActivityForResult(new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                    .putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, getPackageName()), 12);
        }
        // Requested right after the role screen is started, with request code 13; the grants are
        // not checked in this class.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO}, 13);
    }

    /**
     * Shows the page of a navigation entry; settings open as their own screen.
     */
    public void selectMenuItem(int id) {
        // Closes the drawer first, for the settings entry too.
        drawerLayout.closeDrawers();
        if (id == R.id.navigation_settings) {
            // Result code 11 from SettingsActivity makes onActivityResult recreate this activity.
            startActivityForResult(new Intent(this, SettingsActivity.class), 11);
            return;
        }
        Fragment page;
        if (id == R.id.navigation_blockedcalls) {
            page = new BlockedCallsFragment();
        } else if (id == R.id.navigation_dialer) {
            page = new MainFragment();
            Bundle args = new Bundle();
            args.putString("phone", dialNumber);
            page.setArguments(args);
            // Cleared after use, so a later switch to the dialer from the drawer starts without a
            // number.
            dialNumber = null;
        } else if (id == R.id.navigation_tasks) {
            page = new TaskListFragment();
        } else if (id == R.id.navigation_premium) {
            page = new PremiumFragment();
        } else if (id == R.id.navigation_blacklist || id == R.id.navigation_whitelist) {
            page = NumberListFragment.newInstance(id == R.id.navigation_whitelist);
        } else {
            // Any id not matched above, navigation_home included, shows the statistics page and
            // marks the home entry as checked.
            id = R.id.navigation_home;
            page = new StatisticsFragment();
        }
        // the dialer page shows the app bar with the search field and the tabs itself
        findViewById(R.id.calllog_toolbar).setVisibility(View.GONE);
        // The id has to be an entry of the drawer menu, since its title is read back from the menu
        // on the next line.
        navigationView.setCheckedItem(id);
        setTitle(navigationView.getMenu().findItem(id).getTitle());
        // replace drops whatever page the container held before.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, page).commit();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // the restored page keeps its title: the drawer has restored its checked entry
        if (navigationView.getCheckedItem() != null) {
            setTitle(navigationView.getCheckedItem().getTitle());
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectMenuItem(item.getItemId());
        // Returning false for settings leaves the current entry highlighted while the settings
        // screen opens; every other entry is shown as selected.
        return item.getItemId() != R.id.navigation_settings;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button opens the drawer instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(navigationView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the settings changed the language or the dark mode
        if (requestCode == 11 && resultCode == 11) {
            // recreate runs onCreate again, which reapplies the stored language and night mode.
            recreate();
        }
    }
}
