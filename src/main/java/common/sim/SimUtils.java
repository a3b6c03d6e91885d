package common.sim;

import android.Manifest;
import android.content.Context;
import android.telephony.SubscriptionManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.List;
import java.util.Locale;

import support.content.permission.PermissionHelper;

public class SimUtils {

    /**
     * Whether more than one SIM is active; fallback when the phone state can't be read.
     */
    public static boolean isDualSim(Context context, boolean fallback) {
        // Without READ_PHONE_STATE the subscriptions can't be read, so the caller's fallback
        // decides.
        if (!PermissionHelper.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return fallback;
        }
        List<?> subscriptions = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        // A null list counts as a single SIM.
        return subscriptions != null && subscriptions.size() > 1;
    }

    /**
     * The name of the country the number belongs to, in the user's language; "" when unknown.
     */
    public static String getDisplayName(Context context, String number) {
        if (number == null || number.isEmpty()) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // A number without a country code is read as belonging to the device locale's country.
            String region = util.getRegionCodeForNumber(util.parse(number, Locale.getDefault().getCountry()));
            // "ZZ" is libphonenumber's code for an unknown region.
            return region == null || "ZZ".equals(region) ? "" : new Locale("", region).getDisplayCountry();
        } catch (NumberParseException e) {
            return "";
        }
    }
}
