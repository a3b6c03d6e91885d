/*
 * Keeps per-slot notification state in static fields and sends SMS replies through the SMS manager
 * of a chosen SIM slot. Each slot has a notification id, 547657234 for slot 1 and 786823432 for
 * slot 2, which clearNotification and onReceive use to reset that slot's builder, notification and
 * counter. sendSms picks a subscription for the slot when asked, splits the text into parts, sends
 * them and logs the send to Firebase Analytics. As a receiver it resets a slot's state and, when
 * the intent names a slot, opens the main activity.
 */
package it.beltanex.simblocker.notification_sms;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.beltanex.simblocker.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends SMS replies and handles clicks on the SMS notifications of each SIM slot.
 */
public class NotificationSMSUtility extends BroadcastReceiver {

    /**
     * Cancelling happens only once this is set; while it is null, clearNotification resets the
     * fields but leaves any shown notification.
     */
    public static NotificationManager mNotificationManager;

    public static NotificationCompat.Builder sim1Builder = null;
    public static NotificationCompat.Builder sim2Builder = null;
    public static Notification sim1Notification = null;
    public static Notification sim2Notification = null;
    /**
     * Per-slot counters, reset to 0 together with that slot's builder and notification.
     */
    public static int icount1 = 0;
    public static int icount2 = 0;

    /**
     * An id other than the two slot ids changes nothing.
     */
    public static void clearNotification(int notificationId) {
        if (notificationId == 547657234) {
            sim1Notification = null;
            sim1Builder = null;
            icount1 = 0;
            if (mNotificationManager != null)
                mNotificationManager.cancel(547657234);
        } else if (notificationId == 786823432) {
            sim2Notification = null;
            sim2Builder = null;
            icount2 = 0;
            if (mNotificationManager != null)
                mNotificationManager.cancel(786823432);
        }

    }

    /**
     * selectedSlot is 1 or 2, autreply_bycontact asks for that slot's own subscription, and source
     * picks the analytics event name.
     */
    public static boolean sendSms(String smsNumber, String message, Context context, int selectedSlot, boolean autreply_bycontact, String source) {
        Log.d("it.beltanex.LOG", "Schreibe SMS an: " + smsNumber + " - Text: " + message);
        SmsManager smsManager;
        try {
            // Stays -1 unless a matching subscription is found, and then the default SMS manager
            // sends.
            int subscriptionId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
            if (autreply_bycontact) {
                SubscriptionManager manager = SubscriptionManager.from(context);
                // Without READ_PHONE_STATE the subscription list is not read and the id stays -1.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    //Do nothing
                } else {
                    List<SubscriptionInfo> subscriptionInfos = manager.getActiveSubscriptionInfoList();
                    if (subscriptionInfos != null) {
                        // With one active subscription the default manager is kept; with more,
                        // slot 1 maps to SIM slot index 0 and slot 2 to index 1, e.g. selectedSlot
                        // 2 with subscriptions at indices 0 and 1 picks the id of the one at index
                        // 1.
                        if (subscriptionInfos.size() > 1) {
                            for (SubscriptionInfo sub : subscriptionInfos) {
                                if (sub.getSimSlotIndex() == 1 && selectedSlot == 2) {
                                    subscriptionId = sub.getSubscriptionId();
                                    Log.d("it.beltanex.LOG", "Subscription SMS Slot 1");

                                }
                                if (sub.getSimSlotIndex() == 0 && selectedSlot == 1) {
                                    subscriptionId = sub.getSubscriptionId();
                                    Log.d("it.beltanex.LOG", "Subscription SMS Slot 0");
                                }
                            }
                        }
                    }
                }
            }


            if (message != null && message.length() > 0) {

                // divideMessage splits a text too long for one SMS into parts; a short reply gives
                // a list of one.
                SmsManager sm = SmsManager.getDefault();
                ArrayList<String> messages = sm.divideMessage(message);

                try {
                    if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                        smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                    } else {
                        smsManager = SmsManager.getDefault();
                    }
                    // With null sent and delivery intents, no result is reported back for the
                    // parts.
                    smsManager.sendMultipartTextMessage(smsNumber, null, messages, null, null);
                } catch (NullPointerException | IllegalArgumentException e) {
                    // If the multipart send fails, each part is sent as its own SMS; a further
                    // failure returns false.
                    try {
                        for (int i = 0; i < messages.size(); i++) {
                            if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
                                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                            } else {
                                smsManager = SmsManager.getDefault();
                            }
                            smsManager.sendTextMessage(smsNumber, null, messages.get(i), null, null);
                        }
                    } catch (NullPointerException eat) {
                        return false;
                    } catch (IllegalArgumentException ieat2) {
                        return false;
                    }
                } catch (SecurityException ex) {
                    // A SecurityException from the first send, such as a missing send permission,
                    // returns false here without logging.
                    return false;
                }

                try {
                    Bundle params = new Bundle();
                    // The slot goes in as text, and the message itself is logged as the item name.
                    params.putString("SIM_ID", selectedSlot + "");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, message);

                    // source must not be null, or the exception is caught by the outer handler
                    // and the method returns false.
                    if (source.equals("incall")) {
                        FirebaseAnalytics.getInstance(context).logEvent("InCallSMSSend", params);
                    } else {
                        FirebaseAnalytics.getInstance(context).logEvent("BlockedSMSSend", params);
                    }
                } catch (Exception exw) {
                    // Analytics failures are only logged, so the send still returns true.
                    Log.d("it.beltanex.LOG", "Firebase Ex: " + exw.getMessage());
                }
            }
            // True means the text went to the SMS manager, or there was no text; failed sends
            // return false.
            return true;
        } catch (Exception e) {
            // Any other failure, such as one while reading subscriptions or in the per-part sends,
            // is logged with its stack trace and returns false.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            Log.d("it.beltanex.LOG", "SMS Error " + e.getMessage() + " Stacktrace: " + exceptionAsString);
            //Do nothing but return false
        }
        return false;
    }

    /**
     * Resets the notification state of the given slot and opens the main screen
     * when a notification of a slot was clicked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("it.beltanex.LOG", "Got: " + (intent.getExtras() != null ? intent.getExtras().getInt("backgroundservice") : 0));

        // 0 matches neither slot id, so without a valid simid no state is reset.
        int notificationId = 0;

        if (intent.getExtras() != null && intent.getExtras().get("simid") != null) {
            try {
                // The extra is parsed from its string form, so both int and string values are
                // accepted; parse errors keep notificationId 0.
                notificationId = Integer.parseInt(intent.getExtras().get("simid")+"");
            }catch(Exception e){}
        }

        // The same fields that clearNotification resets, but the notification is not cancelled
        // here.
        if (notificationId == 547657234) {
            sim1Notification = null;
            sim1Builder = null;
            icount1 = 0;
        } else if (notificationId == 786823432) {
            sim2Notification = null;
            sim2Builder = null;
            icount2 = 0;
        }

        // Without this extra nothing is opened; with it, NEW_TASK and CLEAR_TASK start the main
        // activity in a new task and pass the slot on as a string.
        if ((intent.getExtras() != null) && intent.getExtras().get("notificationsimid") != null) {
            Intent notificationintent = new Intent(context.getApplicationContext(), MainActivity.class);
            notificationintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationintent.putExtra("notificationsimid", intent.getExtras().get("notificationsimid").toString());
            context.startActivity(notificationintent);
        }

    }
}
