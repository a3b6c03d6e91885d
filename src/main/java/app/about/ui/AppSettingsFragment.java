/*
 * Shows the app's general settings screen and keeps two preference stores in step: the screen's
 * own store, keyed by lowercase names such as settings_app_language, and the private
 * "SIM-BLOCKER-FILTER" file, keyed by names such as SETTINGS-APP-LANGUAGE. onCreate loads the
 * file's values into the language, dark-UI, start-page and three checkbox widgets.
 * onSharedPreferenceChanged then copies each later edit back into the file and runs side effects
 * such as restart dialogs, analytics events and the background notification. The listener is
 * registered only between onResume and onPause, so the widget writes made in onCreate are not
 * copied back.
 */
package app.about.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.setup.ProtectedAppCheckListener;
import app.setup.ProtectedAppsIntents;
import app.setup.StartIntentClickListener;

import it.beltanex.simblocker.MainActivity;
import it.beltanex.simblocker.R;
import it.beltanex.simblocker.notification_sms.BackgroundServiceNotificationUtility;
import it.beltanex.simblocker.ui_settings.LanguagePreference;

import common.text.LogHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Preference widgets are kept in fields so that onSharedPreferenceChanged can refresh their
 * summaries after onCreate has looked them up.
 */
public class AppSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public CheckBoxPreference notificationPreference;
    public CheckBoxPreference askBlacklistPreference;
    public CheckBoxPreference prevent1SecRingingPreference;
    public ListPreference startPagePreference;
    public ListPreference darkUiPreference;
    public LanguagePreference languagePreference;
    /**
     * Handle to the "SIM-BLOCKER-FILTER" file that every change handler writes through; it stays
     * null until onCreate runs, and the listener is only registered later in onResume.
     */
    public SharedPreferences prefs = null;

    /*
	 * Lifecycle
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init preferences
        this.addPreferencesFromResource(R.xml.settings_app);
        // Obtained through the application context; the same file name is opened again below
        // through the activity, and both handles read the same stored values.
        prefs = getActivity().getApplicationContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);

        // Each lookup is cast by key, so the keys and widget types must match those declared in
        // R.xml.settings_app; a missing key yields null and fails on first use further down.
        languagePreference = (LanguagePreference) findPreference("settings_app_language");
        darkUiPreference = (ListPreference) findPreference("settings_app_darkui");
        startPagePreference = (ListPreference) findPreference("settings_app_startpage");
        notificationPreference = (CheckBoxPreference) findPreference("settings_app_notification");
        askBlacklistPreference = (CheckBoxPreference) findPreference("settings_app_askblacklist");
        prevent1SecRingingPreference = (CheckBoxPreference) findPreference("settings_app_prevent1secringing");

        // get preferences
        SharedPreferences prefsUI = this.getActivity().getSharedPreferences(
                "SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);

        // set language preference
        String language = prefsUI.getString("SETTINGS-APP-LANGUAGE", null);
        // A saved language is applied only if it appears in the language values array; otherwise
        // the widget keeps its current value and summary.
        if (language != null) {
            String[] languages = getResources().getStringArray(R.array.settings_app_languages_val);
            // languagesName runs parallel to languages, so the index found in the values array
            // picks the display name at the same position.
            String[] languagesName = getResources().getStringArray(R.array.settings_app_languages);

            if (languages != null && language != null) {
                if (Arrays.asList(languages).contains(language)) {
                    languagePreference.setValue(language);
                    languagePreference.setSummary(languagesName[Arrays.asList(languages).indexOf(language)]);
                }
            }

        } else {
            // With no saved choice, the device locale's language code is lowercased and matched
            // against the values array; for example a code missing from the array falls back to
            // "en".
            Locale locale = this.getActivity().getResources().getConfiguration().locale;
            Log.d("it.beltanex.LOG", LogHelper.startBuilder("Locale: ").append(locale.getLanguage()).toString());

            String[] languages = getResources().getStringArray(R.array.settings_app_languages_val);
            String[] languagesName = getResources().getStringArray(R.array.settings_app_languages);
            if (locale.getLanguage() != null) {
                if (Arrays.asList(languages).contains(locale.getLanguage().toLowerCase())) {
                    languagePreference.setSummary(languagesName[Arrays.asList(languages).indexOf(locale.getLanguage().toLowerCase())]);
                    languagePreference.setValue(locale.getLanguage().toLowerCase());
                } else {
                    // Relies on "en" being present in the values array; otherwise indexOf returns
                    // -1 and the array access throws.
                    languagePreference.setSummary(languagesName[Arrays.asList(languages).indexOf("en")]);
                    languagePreference.setValue("en");
                }
            } else {
                languagePreference.setSummary(languagesName[Arrays.asList(languages).indexOf("en")]);
                languagePreference.setValue("en");
            }
        }

        // set notification checkbox preference
        notificationPreference.setChecked(prefsUI.getBoolean("SETTINGS-APP-FIXED-NOTIFICATION", false));

        // set askBlackList checkbox preference
        askBlacklistPreference.setChecked(prefsUI.getBoolean("SETTINGS_CALL_ADDBLACKLISTDIALOG", true));

        // These defaults match the change handler's defaults: false for the notification and
        // one-second-ringing flags, true for the blacklist dialog. An unset key therefore reads
        // the same on both sides.
        prevent1SecRingingPreference.setChecked(prefsUI.getBoolean("SETTINGS_CALL_PREVENT1SECRINGING", false));

        // set dark ui preference
        int darkUiValue = prefsUI.getInt("SETTINGS-APP-DARKUI", 2);
        // The stored int serves as both list index and position in the names array, defaulting to
        // 2; a stored value outside the array's range would throw here.
        darkUiPreference.setValueIndex(darkUiValue);
        darkUiPreference.setSummary(getResources().getStringArray(R.array.settings_app_darkui)[darkUiValue]);

        // set start page preference
        int startPageValue = prefsUI.getInt("SETTINGS_STARTPAGE", 0);
        // Uses the same index scheme as dark UI, with option 0 as the default.
        startPagePreference.setValueIndex(startPageValue);
        startPagePreference.setSummary(getResources().getStringArray(R.array.settings_app_defaultstartpage_options)[startPageValue]);
    }


    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, edits made while the screen is hidden are not copied into the file.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here, after onCreate, keeps the initial setValue and setChecked calls from
        // reaching onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Called with the screen store and the lowercase key that changed. Each case reads the new
     * value from that store, writes it into the file under its own key with a synchronous commit,
     * then runs case-specific work. Keys with no case are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
        // One editor is created on every call, even for keys that no case handles.
        SharedPreferences.Editor editor = prefs.edit();

        switch (key) {
            case "settings_app_language":
                // there was a change on the language preference
                // now update the behaviour of the preference

                // save the value
                String language = sharedPreferences.getString("settings_app_language", "en");
                // commit writes synchronously, so the file already holds the new language before
                // the restart dialog below is shown.
                editor.putString("SETTINGS-APP-LANGUAGE", language);
                editor.commit();

                // set the current language as summary
                String[] languages = getResources().getStringArray(R.array.settings_app_languages_val);
                String[] languagesName = getResources().getStringArray(R.array.settings_app_languages);
                if (languages != null && language != null) {
                    if (Arrays.asList(languages).contains(language)) {
                        // Refreshes the summary from the names array at the same index as the
                        // chosen value; for example, the third value selects the third name.
                        languagePreference.setValue(language);
                        languagePreference.setSummary(languagesName[Arrays.asList(languages).indexOf(language)]);
                    }
                }

                // log analytics event
                try {
                    // Analytics is best effort: any exception, such as one from an unset static
                    // instance, is swallowed so the saved setting is unaffected.
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "settingslanguage");
                    bundle.putString("item_name", "Change Language " + language);
                    bundle.putString("content_type", "settingslanguage");
                    MainActivity.firebaseAnalytics.logEvent("settingslanguage", bundle);
                } catch (Exception exa) {
                }


                // prepare dialogbox
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.settings_app_language_dialog_title))
                        .setMessage(getString(R.string.settings_app_language_dialog_text))
                        .setPositiveButton(getString(R.string.settings_app_language_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Result code 11 is handed back to the activity that started this
                                // one, and then the settings activity closes.
                                getActivity().setResult(11);
                                getActivity().finish();
                            }
                        });

                // show dialogbox
                try {
                    // Showing can fail, for example while the activity is finishing; the exception
                    // is dropped and the saved value stands.
                    dialog.show();
                } catch (final Exception ex) {
                }

                break;
            // The dark-UI list stores its value as a numeric string. For "1", the file gets int 1
            // and the summary becomes entry 1 of the dark-UI names; a non-numeric string would
            // make parseInt throw.
            case "settings_app_darkui":
                // there was a change on the darkUI preference
                // now update the initial UI mode of the app preference

                // save the value
                String value = sharedPreferences.getString("settings_app_darkui", "2");

                // debug log
                Log.d("it.beltanex.LOG", "New Value: " + value);

                // write new value
                editor.putInt("SETTINGS-APP-DARKUI", Integer.parseInt(value));
                editor.commit();

                // update the summary to the new value
                darkUiPreference.setSummary(getResources().getStringArray(R.array.settings_app_darkui)[Integer.parseInt(value)]);

                // log analytics event
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "settingsdarkui");
                    // item_name carries the mode as an int here, while the language event sends a
                    // descriptive string.
                    bundle.putInt("item_name", Integer.parseInt(value));
                    bundle.putString("content_type", "settingsdarkui");
                    MainActivity.firebaseAnalytics.logEvent("settingsdarkui", bundle);
                } catch (Exception exd) {
                }


                // prepare dialogbox
                AlertDialog.Builder dialogDark = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.settings_app_language_dialog_title))
                        .setMessage(getString(R.string.settings_app_language_dialog_text))
                        .setPositiveButton(getString(R.string.settings_app_language_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reuses the language dialog's texts and the same result code 11
                                // before finishing the activity.
                                getActivity().setResult(11);
                                getActivity().finish();
                            }
                        });


                // show dialogbox
                try {
                    dialogDark.show();
                } catch (final Exception ex) {
                }
                break;
            // Follows the dark-UI pattern: the numeric string is parsed, stored as an int and used
            // as the index into the start-page names, with no analytics or dialog.
            case "settings_app_startpage":
                // there was a change on the start page preference
                // now update the initial page of the app preference

                // save the value
                String startPage = sharedPreferences.getString("settings_app_startpage", "0");

                // debug log
                Log.d("it.beltanex.LOG", "New Value: " + startPage);

                // write new value
                editor.putInt("SETTINGS_STARTPAGE", Integer.parseInt(startPage));
                editor.commit();

                // update the summary to the new value
                startPagePreference.setSummary(getResources().getStringArray(R.array.settings_app_defaultstartpage_options)[Integer.parseInt(startPage)]);
                break;
            case "settings_app_notification":
                boolean notificationEnabled = sharedPreferences.getBoolean("settings_app_notification", false);
                editor.putBoolean("SETTINGS-APP-FIXED-NOTIFICATION", notificationEnabled);
                // The flag is saved before the battery and protected-app checks, so it persists
                // even if those steps fail or are dismissed.
                editor.commit();

                if (notificationEnabled) {
                    // ask to ignore battery optimizations for this app
                    String packageName = getContext().getPackageName();
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    // The exemption request is only made while the app is not yet exempt; if no
                    // activity handles the action, the request is skipped without notice.
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        try {
                            Intent batteryIntent = new Intent();
                            batteryIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            batteryIntent.setData(Uri.parse("package:" + packageName));
                            startActivity(batteryIntent);
                        } catch (ActivityNotFoundException ex) {
                            //no activity found
                        }
                    }

                    // check whether a manufacturer-specific protected apps screen exists
                    Context context = getActivity();
                    // The intents are walked in order, and only the first one that resolves to an
                    // activity is offered to the user.
                    List<Intent> intents = ProtectedAppsIntents.INTENTS;

                    SharedPreferences protectedAppsPrefs = context.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
                    // Once skipProtectedAppCheck is stored, the whole scan is skipped each time
                    // the notification is enabled again.
                    if (!protectedAppsPrefs.getBoolean("skipProtectedAppCheck", false)) {
                        SharedPreferences.Editor protectedAppsEditor = protectedAppsPrefs.edit();
                        boolean foundCorrectIntent = false;
                        for (Intent intent1 : intents) {
                            boolean isCallable = false;
                            try {
                                // Null entries and lookup failures count as not callable, so the
                                // loop moves on to the next intent.
                                if (intent1 != null)
                                    isCallable = context.getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                            } catch (Exception ex) {
                            }

                            if (isCallable) {
                                foundCorrectIntent = true;

                                // The title is prefixed with the device manufacturer. The positive
                                // button passes the matching intent to StartIntentClickListener,
                                // and the custom layout supplies the checkbox looked up below.
                                AlertDialog.Builder dialogProtectedApps = new AlertDialog.Builder(context)
                                        .setTitle(Build.MANUFACTURER + " " + context.getString(R.string.settings_protectedapps_title))
                                        .setMessage(R.string.settings_protectedapps_text)
                                        .setView(R.layout.settings_ignorebatteryproctectedappscheckbox)
                                        .setPositiveButton(R.string.settings_protectedapps_goto, new StartIntentClickListener(context, intent1))
                                        .setNegativeButton(android.R.string.cancel, null);

                                AlertDialog alertDialog = null;
                                try {
                                    alertDialog = dialogProtectedApps.show();
                                } catch (final Exception ex) {
                                }

                                // The checkbox is wired only when the dialog actually showed; its
                                // listener receives the ProtectedApps editor created above.
                                if (alertDialog != null) {
                                    AppCompatCheckBox ignoreBatteryCheckbox = (AppCompatCheckBox) alertDialog.findViewById(R.id.settings_ignorebatterycheckbox);
                                    ignoreBatteryCheckbox.setText(context.getString(R.string.settings_protectedapps_ignore));
                                    ignoreBatteryCheckbox.setOnCheckedChangeListener(new ProtectedAppCheckListener(protectedAppsEditor));
                                }
                                // Stops after the first resolvable intent, so at most one
                                // protected-apps dialog appears per enable.
                                break;
                            }
                        }
                        // When no intent resolves, the skip flag is stored with apply, so later
                        // enables do not repeat the scan.
                        if (!foundCorrectIntent) {
                            protectedAppsEditor.putBoolean("skipProtectedAppCheck", true);
                            protectedAppsEditor.apply();
                        }
                    }


                    Log.d("it.beltanex.LOG", "Create Background-Notification!");
                    // Runs straight after the dialogs are shown, without waiting for the user's
                    // answer; turning the option off cancels the notification instead.
                    BackgroundServiceNotificationUtility.updateNotification(getActivity().getApplicationContext(), true);
                } else {
                    Log.d("it.beltanex.LOG", "Delete Background-Notification!");
                    BackgroundServiceNotificationUtility.cancelNotification(getActivity().getApplicationContext());
                }
                break;
            case "settings_app_askblacklist":
                // The default of true matches the value onCreate uses to set the checkbox.
                boolean askBlacklist = sharedPreferences.getBoolean("settings_app_askblacklist", true);
                editor.putBoolean("SETTINGS_CALL_ADDBLACKLISTDIALOG", askBlacklist);
                editor.commit();
                break;
            case "settings_app_prevent1secringing":
                boolean prevent1SecRinging = sharedPreferences.getBoolean("settings_app_prevent1secringing", false);
                editor.putBoolean("SETTINGS_CALL_PREVENT1SECRINGING", prevent1SecRinging);
                editor.commit();
                // The warning appears only when the option is turned on, and its OK button does
                // nothing beyond closing the dialog.
                if (prevent1SecRinging) {
                    // show warning dialog
                    AlertDialog.Builder dialogSorry = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.settings_app_prev1secdialog))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    // show dialogbox
                    try {
                        dialogSorry.show();
                    } catch (final Exception ex) {
                    }
                }
                break;
        }

    }
}
