/*
 * Wraps a shared static map of Telecom Call objects, keyed by an integer id, so that callers can
 * act on one call by its id: answer it, end it, hold it, play a DTMF digit, read its contact or
 * read its connect time. Each of these first checks the map, and it does nothing or returns a
 * default when the id has no entry. placeCall stands apart from the map. It matches active SIM
 * subscriptions to call-capable phone accounts by ICCID and asks TelecomManager to dial through
 * the chosen slot, falling back to a plain CALL intent on any exception. This class never adds
 * entries to the map or removes them.
 */
package app.telecom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.contacts.ContactInfo;
import app.setup.CustomToast;

import timber.log.Timber;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class CallController {

    /**
     * Shared by every instance and read through forCall; a missing key means the call is no longer
     * tracked, and each method treats that as a no-op.
     */
    public static HashMap<Integer, Call> calls = new HashMap<>();

    /**
     * Id used by playDtmfTone, setHold and getContactInfo; answerCall, endCall and getConnectTime
     * take their own id argument instead.
     */
    public int callId = 0;

    public CallController(int callId) {
        this.callId = callId;
    }

    /**
     * Returns a controller only while the map holds a Call for the id, so a null result tells the
     * caller the call is gone.
     */
    public static CallController forCall(int callId) {
        if (calls != null && calls.get(callId) != null) {
            return new CallController(callId);
        } else
            return null;
    }

    /**
     * A simID of 2 dials on the second active subscription; any other value, including 0 and 1,
     * dials on the first.
     */
    public static void placeCall(Context context, String number, int simID) {
        Timber.d("Trying to call: %s", number);
        Log.d("it.beltanex.LOG", "---> Calling: " + number + " SLOT: " + simID);

        // The scheme keeps a space after the colon. A number containing '#' is URI-encoded so the
        // '#' is not read as a fragment; for example "*21#" becomes "tel: *21%23".
        String tel = "tel: ";
        if (number.contains("#")) {
            tel = "tel: " + Uri.encode(number);
        } else {
            tel = tel + number;
        }
        try {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(
                "telephony_subscription_service");
            String iccId_SIM0 = null;
            String iccId_SIM1 = null;
            // Index 0 takes the first active subscription, and every later one overwrites
            // iccId_SIM1, so with three SIMs the last one wins. A null subscription list throws
            // here and ends in the fallback intent.
            int i = -1;
            for (SubscriptionInfo subscriptionInfo : subscriptionManager.getActiveSubscriptionInfoList() ) {
                i++;
                if (i == 0) {
                    iccId_SIM0 = subscriptionInfo.getIccId();
                } else {
                    iccId_SIM1 = subscriptionInfo.getIccId();
                }

            }
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
            PhoneAccountHandle sim0Handle = null;
            PhoneAccountHandle sim1Handle = null;
            // A handle is matched when its id contains the ICCID, so one handle can match both
            // slots if both ICCIDs are equal. A slot without an ICCID, as with one SIM, matches
            // none.
            for (PhoneAccountHandle item : phoneAccountHandleList) {
                if (!TextUtils.isEmpty(iccId_SIM0) && item.getId().contains(iccId_SIM0)) {
                    sim0Handle = item;
                }
                if (!TextUtils.isEmpty(iccId_SIM1) && item.getId().contains(iccId_SIM1)) {
                    sim1Handle = item;
                }
            }

            // Reads a system property through reflection on the hidden SystemProperties class. Any
            // failure leaves it null, and only a non-empty value enables the id-based fallback
            // below.
            String miuiVersion = null;
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                miuiVersion = (String) get.invoke(c, "ro.miui.ui.version.code");
            } catch (Exception ignored) {
                miuiVersion = null;
            }

            if ((miuiVersion != null) && (miuiVersion.length() > 0)) {
                // Runs only when the requested slot got no handle by ICCID. Each account whose id
                // is "9" or "2" becomes the second slot's handle and every other account the
                // first's, with later accounts overwriting earlier ones.
                if (((simID == 1) && (sim0Handle == null)) || ((simID == 2) && (sim1Handle == null)) ) {
                    for (PhoneAccountHandle item : phoneAccountHandleList) {
                        if (item.getId().equals("9") || (item.getId().equals("2"))) {
                            sim1Handle = item;
                        } else {
                            sim0Handle = item;
                        }
                    }
                }
            }

            // Both branches pass the chosen handle, which may be null, together with a phone-id
            // extra of 0 or 1 that matches the slot.
            if (simID == 2) {
                Uri uri = Uri.parse(tel);
                Bundle extras = new Bundle();
                Log.d("it.beltanex.LOG", "SIM2: " + sim1Handle);
                extras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", sim1Handle);
                extras.putInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID", 1);
                telecomManager.placeCall(uri, extras);
            } else {
                Uri uri = Uri.parse(tel);
                Bundle extras = new Bundle();
                Log.d("it.beltanex.LOG", "SIM1: " + sim0Handle);
                extras.putParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE", sim0Handle);
                extras.putInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID", 0);
                telecomManager.placeCall(uri, extras);
            }
        } catch (Exception e) {
            // Any failure above retries with an ACTION_CALL intent on the same URI. That intent
            // carries no phone account, so the slot choice is not passed on, and a failure there
            // is dropped silently.
            Log.d("it.beltanex.LOG", "-->Exception: " + e);
            try {
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse(tel));
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Answers audio-only, even for a video call, and uses the id argument rather than this.callId.
     */
    public void answerCall(int callId) {
        if ((calls != null) && (calls.get(callId) != null)) {
            calls.get(callId).answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    /**
     * Stops the tone 250 ms later through a Handler tied to the current thread's Looper, so this
     * must run on a thread that has one, such as the main thread. The check in run skips the stop
     * if the call has left the map meanwhile.
     */
    public void playDtmfTone(final char c) {
        if ((calls != null) && (calls.get(callId) != null)) {
            calls.get(callId).playDtmfTone(c);
            Log.d("it.beltanex.LOG", "Playing: " + c);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (calls.get(callId) != null) {
                        calls.get(callId).stopDtmfTone();
                    }
                }
            }, 250);
        }
    }

    public void setHold(boolean hold) {
        if ((calls != null) && (calls.get(callId) != null)) {
            if (hold) {
                calls.get(callId).hold();
            } else {
                calls.get(callId).unhold();
            }
        }
    }

    /**
     * A ringing call is rejected without a text reply; a call in any other state is disconnected.
     */
    public void endCall(int callId) {
        if ((calls != null) && (calls.get(callId) != null)) {
            if (calls.get(callId).getState() == Call.STATE_RINGING) {
                calls.get(callId).reject(false, null);
            } else {
                calls.get(callId).disconnect();
            }
        }
    }

    /**
     * The decoded handle, for example "tel:+39 06 123", loses "tel:" and its spaces to become
     * "+3906123" before the lookup. Unknown is returned for no handle, an empty handle or a handle
     * without "tel:", and Voicemail for any handle containing "voicemail".
     */
    public ContactInfo getContactInfo(Context context) {

        if ((calls != null) && (calls.get(callId) != null)) {

            // On an outgoing call still dialing, each call of this method shows a "Dialing" toast
            // again.
            if (calls.get(callId).getState() == Call.STATE_DIALING) {
                // this is an outgoing call
                CustomToast.makeText(context, "Dialing", Toast.LENGTH_LONG).toast.show();
            }
            String displayName = null;

            if (calls.get(callId).getDetails().getHandle() != null) {
                String number = Uri.decode(calls.get(callId).getDetails().getHandle().toString());
                Timber.d("Display Contact: %s", number);
                displayName = number;
            }

            if ((displayName == null) || displayName.isEmpty()) {
                return ContactLookup.UNKNOWN_CONTACT;
            }

            String phone = null;
            if (displayName.contains("voicemail")) {
                return ContactLookup.VOICEMAIL_CONTACT;
            }
            if (displayName.contains("tel:")) {
                phone = displayName.replace("tel:", "");
            }

            if (phone == null || phone.isEmpty()){
                return ContactLookup.UNKNOWN_CONTACT;
            }

            if (phone.contains(" ")) {
                phone = phone.replace(" ", "");
            }

            ContactInfo callerInfo = ContactLookup.lookupContact(context, phone);

            // A missing or nameless lookup result becomes a ContactInfo that uses the number as
            // both name and number, so callers get a non-null name.
            if (callerInfo == null) {
                return new ContactInfo(phone, phone, null, 0);
            } else {
                if (callerInfo.name == null) {
                    return new ContactInfo(phone, phone, null, 0);
                } else {
                    return callerInfo;
                }
            }
        } else {
            return ContactLookup.UNKNOWN_CONTACT;
        }
    }

    /**
     * Returns the connect time reported by Call.Details, or 0 when the id is not in the map.
     */
    public long getConnectTime(int callid) {
        if ((calls != null) && (calls.get(callid) != null)) {
            Log.d("it.beltanex.LOG", "Call Details: " + calls.get(callid).getDetails().getConnectTimeMillis());
            return calls.get(callid).getDetails().getConnectTimeMillis();
        } else return 0;
    }
}
