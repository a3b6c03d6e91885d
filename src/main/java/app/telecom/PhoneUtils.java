/*
 * Static helpers for permission checks, locale-aware phone number formatting with libphonenumber,
 * showing or hiding the soft keyboard, and flipping a view's activated state. formatNumber reads
 * the static locale, so updateLocale must run before it gets a non-null number.
 */
package app.telecom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import timber.log.Timber;

import java.util.Locale;

/**
 * Misc utils
 */
public class PhoneUtils {
    public static Locale locale;

    /**
     * Returns whether or not we have a given runtime permission
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            // Only StackOverflowError is caught and read as denied; any other throwable
            // propagates.
            hasPermission = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (StackOverflowError ex) {
            // Treat the error as the permission not being present.
        }
        return hasPermission;
    }

    /**
     * The number is reduced to diallable characters and parsed against the cached locale's
     * country. Numbers of that country are returned in national format and others in international
     * format; with an Italian locale, for example, "+1 650 253 0000" gives "+1 650-253-0000".
     */
    public static String formatNumber(String phoneNumber) {
        Phonenumber.PhoneNumber formattableNumber = null;
        if (phoneNumber == null) {
            return null;
        }
        String normalizedNumber = PhoneNumberUtil.normalizeDiallableCharsOnly(phoneNumber);

        PhoneNumberUtil phoneNumberFormatter = PhoneNumberUtil.getInstance();
        try {
            formattableNumber = phoneNumberFormatter.parse(normalizedNumber, locale.getCountry());
        } catch (NumberParseException ex) {
            Timber.e(ex);
        }

        // A parse failure is logged and returns the diallable-only form unformatted.
        if (formattableNumber == null) {
            // We can't format, return the normalized phone number
            return normalizedNumber;
        }

        String regionCode = phoneNumberFormatter.getRegionCodeForCountryCode(formattableNumber.getCountryCode());
        PhoneNumberUtil.PhoneNumberFormat style = regionCode.equals(locale.getCountry()) ?
            PhoneNumberUtil.PhoneNumberFormat.NATIONAL : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        return phoneNumberFormatter.format(formattableNumber, style);
    }

    /**
     * Used to cache the current locale, which is used to determine regional preferences for phone
     * number formatting.
     */
    public static void updateLocale(Context context) {
        // Takes the first system locale rather than the context's, so an app-level locale override
        // has no effect. Before Android N only the single legacy locale field exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.getResources();
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            context.getResources();
            locale = Resources.getSystem().getConfiguration().locale;
        }
    }

    /**
     * Shows or hides the software keyboard.
     */
    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        if (visible) {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * Flips the activated state, which activated-state selectors in the view's drawables respond
     * to.
     */
    public static void toggleActivated(View v) {
        v.setActivated(!v.isActivated());
    }
}
