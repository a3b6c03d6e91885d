package it.beltanex.simblocker.notification_sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import com.android.internal.telephony.ISms;

import it.beltanex.simblocker.MainActivity;
import shared.util.block.filter.rules.BlockerUtils;

import java.util.List;

/**
 * SMS replies and the per-SIM blocked-call notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationSMSUtilityTest {
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the phone's SMS service, which SmsManager.divideMessage asks for the default SIM
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public int getPreferredSmsSubscription() {
                return 1;
            }

            @Override
            public IBinder asBinder() {
                // A fresh Binder gives the registered service a non-null binder to return when it
                // is looked up.
                return new Binder();
            }
        });
        // Id 547657234 is SIM 1's notification and 786823432 is SIM 2's, as the counting test
        // reads them back. Clearing both first means no notification posted by an earlier test is
        // still showing.
        NotificationSMSUtility.clearNotification(547657234);
        NotificationSMSUtility.clearNotification(786823432);
    }

    /**
     * Shadow of one subscription's manager, used to check which SIM a message actually went out
     * on.
     */
    private static ShadowSmsManager sms(int subscriptionId) {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(subscriptionId));
    }

    /** The SMS manager of the default SIM, which sends when no SIM is chosen. */
    private static ShadowSmsManager defaultSms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void sendSmsSendsTheTextThroughSmsManager() {
        // With the fifth argument false the default manager sends. The text fits in one part, so
        // the part list holds the text unchanged even though it goes out as a multipart send.
        assertTrue(NotificationSMSUtility.sendSms("+4930123456", "Call you later", context, 1, false, "blocked"));
        assertEquals("+4930123456", defaultSms().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(List.of("Call you later"), defaultSms().getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void theChosenSimSendsOnlyWithTwoActiveSimsAndThePhoneStatePermission() {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        // There are two active subscriptions, id 11 in slot index 0 and id 22 in slot index 1. The
        // slot argument of sendSms is 1-based, so 2 maps to id 22 and 1 maps to id 11.
        SubscriptionInfo first = SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0).buildSubscriptionInfo();
        SubscriptionInfo second = SubscriptionInfoBuilder.newBuilder().setId(22).setSimSlotIndex(1).buildSubscriptionInfo();
        shadowOf(manager).setActiveSubscriptionInfos(first, second);

        // The flag asks for the chosen SIM, but without READ_PHONE_STATE the active SIMs are not
        // used and the default manager sends.
        NotificationSMSUtility.sendSms("111", "no permission", context, 2, true, "incall");
        assertEquals("111", defaultSms().getLastSentMultipartTextMessageParams().getDestinationAddress());

        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NotificationSMSUtility.sendSms("222", "slot 2", context, 2, true, "incall");
        assertEquals("222", sms(22).getLastSentMultipartTextMessageParams().getDestinationAddress());
        NotificationSMSUtility.sendSms("333", "slot 1", context, 1, true, "incall");
        assertEquals("333", sms(11).getLastSentMultipartTextMessageParams().getDestinationAddress());

        // Only one SIM is left active. Slot 2 is asked for and that SIM sits in slot index 1, yet
        // the default manager sends again.
        shadowOf(manager).setActiveSubscriptionInfos(second);
        NotificationSMSUtility.sendSms("444", "one SIM", context, 2, true, "incall");
        assertEquals("444", defaultSms().getLastSentMultipartTextMessageParams().getDestinationAddress());

        // an empty text sends nothing
        assertTrue(NotificationSMSUtility.sendSms("555", "", context, 1, false, "incall"));
        // The destination is still "444" from the previous send, so the empty text went nowhere
        // even though sendSms returned true.
        assertEquals("444", defaultSms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void blockedCallsAreCountedPerSimUntilTheTapOpensTheBlockedCallsAndClears() throws Exception {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two calls on SIM 2 and one hidden call (empty number) on SIM 1 give titles counting 2
        // and 1. The text of the SIM 2 notification shows the most recent number.
        BlockerUtils.logBlockedCall(context, 0, 2, "030111222", "");
        BlockerUtils.logBlockedCall(context, 0, 2, "030333444", "");
        BlockerUtils.logBlockedCall(context, 0, 1, "", "");
        Notification sim2 = shadowOf(nm).getNotification(786823432);
        assertEquals("Blocked calls: 2", shadowOf(sim2).getContentTitle().toString());
        assertEquals("030333444", shadowOf(sim2).getContentText().toString());
        assertEquals("Blocked calls: 1", shadowOf(shadowOf(nm).getNotification(547657234)).getContentTitle().toString());

        // Tapping SIM 2's notification starts MainActivity as a new task, with the SIM as the
        // string extra "2". It resets only SIM 2's count, to 0, while SIM 1 keeps 1. The counts
        // are public static fields, so the test reads them directly.
        sim2.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("notificationsimid"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, NotificationSMSUtility.icount2);
        assertEquals(1, NotificationSMSUtility.icount1);

        // swiped away: counting starts again, nothing opens
        BlockerUtils.logBlockedCall(context, 0, 1, "030555666", "");
        // SIM 1 counted 1 plus the call just logged, making 2. Its delete intent drops the count
        // to 0 and starts no activity.
        shadowOf(nm).getNotification(547657234).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(0, NotificationSMSUtility.icount1);

        BlockerUtils.logBlockedCall(context, 0, 2, "030111222", "");
        // After the tap reset, SIM 2 starts counting again from 1.
        assertEquals("Blocked calls: 1", shadowOf(shadowOf(nm).getNotification(786823432)).getContentTitle().toString());
        // Clearing one id removes only that SIM's notification, and SIM 1's stays posted.
        NotificationSMSUtility.clearNotification(786823432);
        assertNull(shadowOf(nm).getNotification(786823432));
        assertNotNull(shadowOf(nm).getNotification(547657234));
    }
}
