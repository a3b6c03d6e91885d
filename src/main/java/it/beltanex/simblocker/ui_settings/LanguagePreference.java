/*
 * A ListPreference that adds nothing but the two-argument constructor, so it is created from XML
 * attributes and behaves as a plain list preference.
 */
package it.beltanex.simblocker.ui_settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The app's language, chosen from settings_app_languages.
 */
public class LanguagePreference extends ListPreference {
    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
