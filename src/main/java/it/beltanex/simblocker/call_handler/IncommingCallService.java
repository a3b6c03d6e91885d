/*
 * Intercepts each call that telecom adds to this in-call service, works out which SIM it came in
 * on, and either rejects it or hands it to the app's call screen. onCallAdded optionally mutes the
 * audio streams and uses ICCIDs, call extras and phone-account ids to pick SIM 1 or 2. It then
 * strips the number out of the call handle and asks BlockerUtils whether to block. A call that is
 * not rejected goes through handleIncomingCall, which stores it in CallController.calls, records
 * its id in the static callIds map, starts OngoingCallActivity and posts a notification.
 * onCallRemoved looks the call up in callIds to drop that entry and cancel the notification, so it
 * only acts on calls that went through handleIncomingCall.
 */
package it.beltanex.simblocker.call_handler;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import shared.util.block.filter.rules.BlockerUtils;

import telephony.core.base.call.service.ServiceHolder;
import app.telecom.CallController;
import app.telecom.SpeechAnnouncer;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Telecom calls onCallAdded and onCallRemoved on this service once per call. The state kept across
 * those calls is the static callIds map, the saved stream levels and the lazily opened
 * filterPrefs.
 */
public class IncommingCallService extends InCallService {

    /**
     * Static, so entries outlive one service instance, and keyed by the Call object itself.
     * handleIncomingCall fills it and onCallRemoved drains it. A rejected call, or one sent to
     * phone-account selection, never gets an entry.
     */
    public static HashMap<Call, Integer> callIds = new HashMap<>();

    /**
     * These five fields hold the stream levels read while muting. 100 is the value they are set
     * back to after every unmute.
     */
    public int notificationVolume = 100;
    public int alarmVolume = 100;
    public int musicVolume = 100;
    public int ringVolume = 100;
    public int systemVolume = 100;
    /**
     * Holds the time in milliseconds of the last volume capture; 0 after every unmute.
     */
    public long muteStartTime = 0;
    /**
     * Does nothing unless SETTINGS_CALL_PREVENT1SECRINGING is true. If filterPrefs cannot be
     * opened, the setting counts as false and the method also returns. Muting applies ADJUST_MUTE
     * to the notification, alarm, music, ring and system streams. Unmuting passes the stored
     * fields to the same five streams and then resets them.
     */
    public void setStreamsMuted( boolean muted) {
        // Opens the same "SIM-BLOCKER-FILTER" preferences lazily, so the first caller creates the
        // shared field.
        if (getApplicationContext() != null && filterPrefs == null) {
            filterPrefs = getApplicationContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
        }
        boolean bPrevent1SecRingingMode = false;
        if(filterPrefs != null) {
            bPrevent1SecRingingMode = filterPrefs.getBoolean("SETTINGS_CALL_PREVENT1SECRINGING", false);
        }

        if( !bPrevent1SecRingingMode) {
            return;
        }

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        try {
            //Mute
            if( muted) {
                // Volumes are only captured within 5 seconds of the last capture
                if( (System.currentTimeMillis() - muteStartTime) < (5 * 1000)) {
                    notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                    systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    muteStartTime = System.currentTimeMillis();
                }

                // Each stream gets its own try, so an exception on one stream does not stop the
                // remaining streams from being muted.
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_MUTE, 0);
                } catch (Exception exc) {

                }
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_MUTE, 0);
                } catch (Exception exc) {

                }
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                } catch (Exception exc) {

                }
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
                } catch (Exception exc) {

                }
                try {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_MUTE, 0);
                } catch (Exception exc) {

                }
                // Logs the ring level held at this point, whether or not it was captured on this
                // call.
                Log.d("example.simblocker.LOG", "**** SET MUTE:" + ringVolume );
            } else {
                //Unmute

                    try {
                        // Same per-stream try as when muting, so every stream is attempted even if
                        // an earlier one throws.
                        audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
                    } catch (Exception exc) {

                    }
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_ALARM, alarmVolume, 0);
                    } catch (Exception exc) {

                    }
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
                    } catch (Exception exc) {

                    }
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
                    } catch (Exception exc) {

                    }
                    try {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume, 0);
                    } catch (Exception exc) {

                    }

                try {
                    // Resets the fields and zeroes muteStartTime, so the next mute starts from the
                    // default state.
                    notificationVolume = 100;
                    alarmVolume = 100;
                    musicVolume = 100;
                    ringVolume = 100;
                    systemVolume = 100;
                    muteStartTime = 0;
                    Log.d("example.simblocker.LOG", "**** SET UN-MUTE:" + notificationVolume );
                } catch (SecurityException exc) {

                }
            }
        } catch (SecurityException e) {
        }
    }

    /**
     * Streams are muted first, so the phone stays quiet while the SIM and block checks run, and
     * every branch below calls setStreamsMuted(false). Any exception is only logged, and the call is then
     * neither rejected nor shown.
     */
    @Override
    public void onCallAdded(Call call) {
        // The base class is notified before any filtering, so telecom's own bookkeeping is not
        // held up by the checks below.
        super.onCallAdded(call);

        setStreamsMuted( true);

        Log.d("example.simblocker.LOG", "Call Added:  " + call.getState());
        // The details are read once; their extras, account handle and handle drive both SIM
        // detection and number extraction.
        Call.Details details = call.getDetails();

        try {
            Log.d("example.simblocker.LOG", "NEW CALL");

            SubscriptionManager subscriptionManager = SubscriptionManager.from(getApplicationContext());
            // Both stay empty unless the filter is on, READ_PHONE_STATE is granted and more than
            // one subscription is active. With one SIM, the ICCID match below can never succeed.
            String simNumberSlot1 = "";
            String simNumberSlot2 = "";
            if(BlockerUtils.isFilterEnabled(getApplicationContext(), false)) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    List <SubscriptionInfo> simCardList = subscriptionManager.getActiveSubscriptionInfoList();
                    if (simCardList != null && simCardList.size() > 1) {

                        for (SubscriptionInfo subscriptionInfo : simCardList) {
                            // Slot index 0 fills simNumberSlot1 and slot index 1 fills
                            // simNumberSlot2. Any other slot index is ignored.
                            if(subscriptionInfo.getSimSlotIndex() == 0) {
                                simNumberSlot1 = subscriptionInfo.getIccId();
                            }
                            if(subscriptionInfo.getSimSlotIndex() == 1) {
                                simNumberSlot2 = subscriptionInfo.getIccId();
                            }
                        }
                    }
                }
            }
            // Simslot 0 = 1 / Simslot 1 = 2
            int nSimSlot = 0;
            // Labels which detection method decided the slot. It defaults to "Slot1" and is passed
            // to logBlockedCall when a call is rejected.
            String callExtraAdditionalDetectMethodExtra = "Slot1";
            // The lazy open is repeated here because onCallAdded may run before setStreamsMuted
            // has created the field.
            if( getApplicationContext() != null && filterPrefs == null) {
                filterPrefs = getApplicationContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
            }
            // The slot detection below runs only when DualSimModeByIntro is 2 (default 1).
            // Otherwise nSimSlot stays 0 and the call counts as SIM 1.
            if( filterPrefs != null && BlockerUtils.isFilterEnabled(getApplicationContext(), false) && filterPrefs.getInt("DualSimModeByIntro", 1) == 2 ) {
                // Android method SIM Detection
                if (details.getIntentExtras() != null && details.getIntentExtras().getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID") != 0) {
                    // Any nonzero value of this extra is taken as the slot index. It does not
                    // clear bNoSimDetectMethodFound, so the ICCID and MIUI checks below can still
                    // override it.
                    nSimSlot = details.getIntentExtras().getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID");
                    Log.d("example.simblocker.LOG", "SIM Slot for Huawei: " + nSimSlot);
                    callExtraAdditionalDetectMethodExtra = "Huawei";
                }


                // Detection per SIM serial
                boolean bNoSimDetectMethodFound = true;
                // Matches the account handle id against the ICCID of slot index 1. simNumberSlot2
                // stays "" unless the filter is on, READ_PHONE_STATE is granted and more than one
                // subscription is active; an empty one matches no id. The length check keeps very
                // short ids, such as the MIUI ones handled next, out of this branch.
                if (!TextUtils.isEmpty(simNumberSlot2) && details.getAccountHandle() != null && details.getAccountHandle().getId() != null && details.getAccountHandle().getId().length() > 4 && (details.getAccountHandle().getId().equalsIgnoreCase(simNumberSlot2) || details.getAccountHandle().getId().contains(simNumberSlot2))) {
                    bNoSimDetectMethodFound = false;
                    Log.d("example.simblocker.LOG", "SIM Slot detection for SIM-Serial Detection");
                    nSimSlot = 1;
                    callExtraAdditionalDetectMethodExtra = "SIM-Serial Detection";
                }

                // Miui detection
                if( bNoSimDetectMethodFound == true && details.getAccountHandle() != null && details.getAccountHandle().getId() != null && details.getAccountHandle().getId().length() < 3 && details.getExtras() != null && details.getExtras().getBundle("com.miui.phone.CALL_EXTRAS") != null) {
                    // Reached only when the ICCID check failed, the account id is shorter than 3
                    // characters and the extras carry the MIUI bundle. Id "9" gives slot index 1,
                    // which later becomes SIM 2.
                    PhoneAccountHandle accountHandle = details.getAccountHandle();
                    if (accountHandle != null && accountHandle.getId().equals("9")) {
                        bNoSimDetectMethodFound = false;
                        nSimSlot = 1;
                        Log.d("example.simblocker.LOG", "SIM Slot for MIUI: " + nSimSlot);
                        callExtraAdditionalDetectMethodExtra = "MIUI Hack";
                    }
                }
                // Reads the property through reflection on android.os.SystemProperties. Any
                // failure leaves miuiVersion null, and the fallback below is then skipped.
                String miuiVersion = null;
                try {
                    Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                    miuiVersion = (String) systemPropertiesClass.getMethod("get", String.class).invoke(systemPropertiesClass, "ro.miui.ui.version.code");
                } catch (Exception exc) {

                }
                if( bNoSimDetectMethodFound == true && miuiVersion != null && miuiVersion.length() > 0) {        // is empty on non miui devices
                    // Fallback for devices reporting that property: account id "2" means slot
                    // index 1. The catch also covers a null account handle or id.
                    try {
                        if (details.getAccountHandle().getId().equals("2")) {
                            bNoSimDetectMethodFound = false;
                            nSimSlot = 1;
                            Log.d("example.simblocker.LOG", "SIM Slot for MIUI 2: " + nSimSlot);
                            callExtraAdditionalDetectMethodExtra = "MIUI Hack v2";
                        }
                    } catch (Exception exc) {

                    }
                }
            }

            // Turns the 0-based slot index into a SIM number. Only 1 becomes 2; 0 and any other
            // value, such as a Huawei extra of 2, become 1.
            if( nSimSlot == 1) {
                nSimSlot = 2;
            } else {
                nSimSlot = 1;
            }

            String sRawNumber = "";
            // Both stay null when the call has no handle, and null is then what BlockerUtils and
            // handleIncomingCall receive.
            String callNumberModifiedWithoutSpecialKeys = null, callNumberRaw = null;
            if (details.getHandle() != null && details.getHandle() instanceof Uri) {
                Uri uri = details.getHandle();
                // Every URI component is logged so the raw handle format can be inspected on
                // different devices.
                Log.d("example.simblocker.LOG", "Number: "+ uri.toString());
                sRawNumber += "Number: "+ uri.toString();
                Log.d("example.simblocker.LOG", "getAuthority: "+ uri.getAuthority());
                sRawNumber += "getAuthority: "+ uri.getAuthority()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedAuthority: "+ uri.getEncodedAuthority());
                sRawNumber += "getEncodedAuthority: "+ uri.getEncodedAuthority()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedFragment: "+ uri.getEncodedFragment());
                sRawNumber += "getEncodedFragment: "+ uri.getEncodedFragment()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedPath: "+ uri.getEncodedPath());
                sRawNumber += "getEncodedPath: "+ uri.getEncodedPath()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedQuery: "+ uri.getEncodedQuery());
                sRawNumber += "getEncodedQuery: "+ uri.getEncodedQuery()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedSchemeSpecificPart: "+ uri.getEncodedSchemeSpecificPart());
                sRawNumber += "getEncodedSchemeSpecificPart: "+ uri.getEncodedSchemeSpecificPart()+"\n";
                Log.d("example.simblocker.LOG", "getEncodedUserInfo: "+ uri.getEncodedUserInfo());
                sRawNumber += "getEncodedUserInfo: "+ uri.getEncodedUserInfo()+"\n";
                Log.d("example.simblocker.LOG", "getFragment: "+ uri.getFragment());
                sRawNumber += "getFragment: "+ uri.getFragment()+"\n";
                Log.d("example.simblocker.LOG", "getHost: "+ uri.getHost());
                sRawNumber += "getHost: "+ uri.getHost()+"\n";
                Log.d("example.simblocker.LOG", "getLastPathSegment: "+ uri.getLastPathSegment());
                sRawNumber += "getLastPathSegment: "+ uri.getLastPathSegment()+"\n";
                Log.d("example.simblocker.LOG", "getPath: "+ uri.getPath());
                sRawNumber += "getPath: "+ uri.getPath()+"\n";
                Log.d("example.simblocker.LOG", "getQuery: "+ uri.getQuery());
                sRawNumber += "getQuery: "+ uri.getQuery()+"\n";
                Log.d("example.simblocker.LOG", "getScheme: "+ uri.getScheme());
                sRawNumber += "getScheme: "+ uri.getScheme()+"\n";
                Log.d("example.simblocker.LOG", "getSchemeSpecificPart: "+ uri.getSchemeSpecificPart());
                sRawNumber += "getSchemeSpecificPart: "+ uri.getSchemeSpecificPart()+"\n";
                Log.d("example.simblocker.LOG", "getUserInfo: "+ uri.getUserInfo());
                sRawNumber += "getUserInfo: "+ uri.getUserInfo()+"\n";
                Log.d("example.simblocker.LOG", "getPathSegments: "+ uri.getPathSegments());
                sRawNumber += "getPathSegments: "+ uri.getPathSegments()+"\n";
                Log.d("example.simblocker.LOG", "getPort: "+ uri.getPort());
                sRawNumber += "getPort: "+ uri.getPort()+"\n";
                Log.d("example.simblocker.LOG", "getClass: "+ uri.getClass());
                sRawNumber += "getClass: "+ uri.getClass()+"\n";
                String sDecodedUri;
                // Undoes percent-encoding for +, # and * and drops encoded spaces. For example,
                // "tel:%2B49%20123" becomes "tel:+49123".
                sDecodedUri = uri.toString().replaceAll("%2B", "+").replaceAll("%23", "#").replaceAll("%2A", "*").replaceAll("%20", "");
                // Keeps digits and + * #, so the example gives "+49123". This form is shown on
                // screen and logged for blocked calls.
                callNumberModifiedWithoutSpecialKeys = sDecodedUri.replaceAll("[^0-9+*#]", "");
                // Keeps digits only, so the example gives "49123". This form is used for the
                // contact lookup and the block decision.
                callNumberRaw = sDecodedUri.replaceAll("[^0-9]", "");
                Log.d("example.simblocker.LOG", "Response: "+ callNumberModifiedWithoutSpecialKeys);
            }


            // Only ringing calls are checked against the block rules. A call in any other state is
            // unmuted and shown directly.
            if (call.getState() == Call.STATE_RINGING) {
                int contactId = BlockerUtils.getContactId(getApplicationContext(), callNumberRaw);
                boolean shouldBlock = BlockerUtils.shouldBlockCall(getApplicationContext(), callNumberRaw, nSimSlot, contactId);
                Log.d("example.simblocker.LOG", "Einehender Anruf wird \u00fcber Call-Handler nun \u00fcberpr\u00fcft: SIM-ID " + nSimSlot + " Number " + callNumberRaw + " Contact-ID: " + contactId + " BLOCK: " + shouldBlock);
                sRawNumber += "Einehender Anruf wird \u00fcber Call-Handler nun \u00fcberpr\u00fcft: SIM-ID " + nSimSlot + " Number " + callNumberRaw + " Contact-ID: " + contactId + " BLOCK: " + shouldBlock;
                sRawNumber += " Manufactor: \"" + Build.MANUFACTURER + "\" Blockmethod" + callExtraAdditionalDetectMethodExtra;


                // Both branches unmute before acting, so the streams are restored whether the call
                // is rejected or shown.
                if (shouldBlock) {
                    // Rejects The Call If The Number Is In Blocked Numbers List
                    setStreamsMuted( false);
                    // The false argument sends no text reply; the caller is simply rejected.
                    call.reject(false, "");
                    // The blocked call is logged with the formatted number and the detection
                    // label, not the digits-only form.
                    BlockerUtils.logBlockedCall(getApplicationContext(), contactId, nSimSlot, callNumberModifiedWithoutSpecialKeys, callExtraAdditionalDetectMethodExtra);
                } else {
                    setStreamsMuted( false);
                    // The returned id is the one the speech announcer needs to find this call.
                    int nCallID = handleIncomingCall(call, nSimSlot, callNumberModifiedWithoutSpecialKeys);
                    // Text to speech setting: 0 = always, 1 = only with bluetooth audio, 2 = never
                    boolean bIsTTSForAnswerActive = false;
                    // Each preference defaults to 1, so without a saved value speech depends on
                    // Bluetooth audio. Values other than 0, 1 and 2 leave speech off.
                    if( nSimSlot == 1 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM1", 1) == 0) {
                        bIsTTSForAnswerActive = true;
                    } else if( nSimSlot == 2 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM2", 1) == 0) {
                        bIsTTSForAnswerActive = true;
                    } else if( nSimSlot == 1 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM1", 1) == 2) {

                    } else if( nSimSlot == 2 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM2", 1) == 2) {

                    } else if( nSimSlot == 1 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM1", 1) == 1
                            || nSimSlot == 2 && filterPrefs.getInt("SETTINGS_TEXTTOSPEACH_SIM2", 1) == 1) {
                        AudioManager am = (AudioManager) getApplicationContext()
                                .getSystemService(Context.AUDIO_SERVICE);
                        // Either an SCO headset or A2DP output counts as Bluetooth audio for
                        // setting 1.
                        if (am.isBluetoothScoOn() || am.isBluetoothA2dpOn()) {
                            bIsTTSForAnswerActive = true;
                        }
                    }
                    if (bIsTTSForAnswerActive) {
                        SpeechAnnouncer.announceCaller(getApplicationContext(), nCallID);
                    }
                }
            } else {
                // A non-ringing call skips the block check but is still shown, so the mute applied
                // above must be lifted here too.
                setStreamsMuted( false);
                handleIncomingCall(call, nSimSlot, callNumberModifiedWithoutSpecialKeys);
            }
        }catch( Exception exc) {
            // Only logged, so the call keeps whatever state telecom gave it.
            Log.d("example.simblocker.LOG", "SIM Exception: " + exc);
        }
    }

    /**
     * For a call not waiting for a phone account, it registers the call, opens the call screen and
     * notification, and returns the CallController id. For a call in STATE_SELECT_PHONE_ACCOUNT,
     * it returns -1 and either opens the account dialog or places the call.
     */
    public final int handleIncomingCall( Call call, int nSim, String sNumber) {
        Log.d( "example.simblocker.LOG", "Calling: " + sNumber + " From Slot: " + nSim);
        if( call.getState() != Call.STATE_SELECT_PHONE_ACCOUNT) {
            int callId = -1;
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
            if (prefs != null) {
                // SETTINGS-APP-DARKUI 0 forces dark and 1 forces light. The default 2, or any
                // other value, leaves the night mode unchanged. It is set before the activity
                // starts so that activity uses it.
                int nAppUI = prefs.getInt("SETTINGS-APP-DARKUI", 2);
                if( nAppUI == 0) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                if( nAppUI == 1) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
            // Takes the lowest unused key. For example, with keys 0 and 2 taken, the call is
            // stored at 1.
            int nFreeIndex = 0;
            // Find the first free call index
            while (CallController.calls.get(nFreeIndex) != null) {
                nFreeIndex++;
            }
            CallController.calls.put(nFreeIndex, call);
            Log.d("example.simblocker.LOG", "-->Add Instance " + nFreeIndex );
            // From here on, the id used comes from the CallController instance, not from
            // nFreeIndex.
            CallController activeInstance = new CallController(nFreeIndex);
            callId = activeInstance.callId;

            // Remembered so the notification can be cancelled when the call is removed
            callIds.put(call, callId);

            Log.d("example.simblocker.LOG", "Neuer Anruf: " + nSim + " " + sNumber + " " + callId);
            Intent intent = new Intent(this, OngoingCallActivity.class);
            // NEW_TASK is needed because a service, not an activity, starts this screen.
            // MULTIPLE_TASK lets each call open its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("simslot", nSim);
            intent.putExtra("number", sNumber);
            intent.putExtra("callid", callId);

            ServiceHolder serviceHolder = ServiceHolder.getInstance();
            // The service is published before startActivity, so the activity can reach it through
            // ServiceHolder as soon as it starts.
            serviceHolder.service = this;

            startActivity(intent);

            Context context = getApplicationContext();
            // The channel and the static notificationManager are set up only on API 26 and above.
            // Older versions go straight to showCallNotification.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                String name = context.getString(R.string.channel_name);
                String description = context.getString(R.string.channel_description);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("notification", name, importance);
                channel.setDescription(description);
                OngoingCallActivity.notificationManager = context.getSystemService(NotificationManager.class);
                OngoingCallActivity.notificationManager.createNotificationChannel(channel);
            }
            // The notification uses the same callId that onCallRemoved later uses to cancel it.
            OngoingCallActivity.showCallNotification(getApplicationContext(), callId, nSim, getString( R.string.status_call_incoming), NotificationCompat.PRIORITY_MAX);
            return callId;
        } else {
            // With the filter on, the user picks the account in DialogPhoneAccountActivity.
            // Otherwise the number is placed through CallController with 1 as the last argument.
            if(BlockerUtils.isFilterEnabled(getApplicationContext(), false)) {
                Intent intent = new Intent(this, DialogPhoneAccountActivity.class);
                intent.putExtra("number", sNumber);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                CallController.placeCall(getApplicationContext(), sNumber, 1);
            }
            // -1 marks that no CallController entry or callIds mapping was created for this call.
            return -1;
        }
    }

    /**
     * These are the same "SIM-BLOCKER-FILTER" preferences that handleIncomingCall reads. The field
     * stays null until setStreamsMuted or onCallAdded creates it.
     */
    public SharedPreferences filterPrefs = null;


    @Override
    public void onCallRemoved(Call call) {
        // Cleanup runs only for calls found in callIds. Calls rejected in onCallAdded, or sent to
        // account selection, were never mapped and are ignored here.
        super.onCallRemoved(call);
        if(callIds != null) {
            Integer nCallId = callIds.get(call);
            if (nCallId != null) {
                Log.d("example.simblocker.LOG", "-->Remove Instance " + nCallId );
                // Removes the CallController.calls entry stored under the call's id, drops the map
                // entry, and cancels notification id callId + 42069.
                CallController.calls.remove( nCallId);
                callIds.remove(call);
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(nCallId + 42069);
            }
        }
    }
}
