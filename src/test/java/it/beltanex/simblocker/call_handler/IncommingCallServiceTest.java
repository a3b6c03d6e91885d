/*
 * Feeds Call objects to IncommingCallService.onCallAdded and onCallRemoved directly, in the order
 * telecom would. The SIM comes from the preferences and the phone account handle. A ringing call
 * is then rejected, logged and counted in its SIM's notification, or registered in
 * CallController.calls, shown in OngoingCallActivity with a notification, and possibly announced
 * through SpeechAnnouncer. A call still waiting for its account is placed or sent to
 * DialogPhoneAccountActivity. Static lists and the shared speech engine are cleared before each
 * test, since otherwise entries from earlier tests would carry over.
 */
package it.beltanex.simblocker.call_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import app.database.BlacklistStore;
import app.database.BlockedCallStore;
import app.model.BlockedCall;
import app.model.NumberEntry;
import app.telecom.CallController;
import app.telecom.SpeechAnnouncer;

import it.beltanex.simblocker.callmanager.ui.activity.OngoingCallActivity;

import java.util.List;

import testutil.TestCalls;

/**
 * A call reaches the in-call service as telecom adds it, is screened on its SIM, and is
 * rejected and logged or shown and announced.
 */
@RunWith(RobolectricTestRunner.class)
public class IncommingCallServiceTest {
    private Application app;
    private SharedPreferences prefs;
    private IncommingCallService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are static and survive between tests: the registered calls, the service's ids, the
        // requests recorded by the test calls, and the speech engine.
        CallController.calls.clear();
        IncommingCallService.callIds.clear();
        TestCalls.requests.clear();
        SpeechAnnouncer.tts = null;
        prefs = app.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE);
        notifications = app.getSystemService(NotificationManager.class);
        // Only created, not bound; each test calls the service's callbacks itself.
        service = Robolectric.buildService(IncommingCallService.class).create().get();
    }

    /**
     * Takes the next activity started from the application and requires it to be the call screen;
     * with no activity queued, the intent is null and the call throws.
     */
    private Intent nextScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OngoingCallActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anAllowedCallOpensTheCallScreenAndItsNotificationUntilItIsRemoved() {
        // %2B and %20 are percent-encoded '+' and spaces. The service decodes them and drops the
        // spaces, giving +4930123456.
        Call call = TestCalls.ringing("tel:%2B49%2030%20123456");
        service.onCallAdded(call);

        assertTrue(TestCalls.requests.isEmpty());
        assertSame(call, CallController.calls.get(0));
        Intent screen = nextScreen();
        assertEquals(1, screen.getIntExtra("simslot", 0));
        assertEquals("+4930123456", screen.getStringExtra("number"));
        // The callid is the call's index in CallController.calls: 0 for the first call.
        assertEquals(0, screen.getIntExtra("callid", -1));
        // The per-call notification id is 42069 plus the call's index, as the second call's 42070
        // shows below.
        Notification notification = shadowOf(notifications).getNotification(42069);
        assertEquals("notification", notification.getChannelId());
        assertEquals("+4930123456", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Incoming call", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Answer", notification.actions[0].title);
        assertEquals("Hang up", notification.actions[1].title);

        // a second call takes the next index; the index of a removed call is taken again
        Call second = TestCalls.ringing("tel:030999");
        service.onCallAdded(second);
        assertEquals(1, nextScreen().getIntExtra("callid", -1));
        // Removing the first call cancels only its notification; the second call's 42070 stays.
        service.onCallRemoved(call);
        assertNull(shadowOf(notifications).getNotification(42069));
        assertNotNull(shadowOf(notifications).getNotification(42070));
        // The removed slot is set to null, not taken out, so the second call keeps index 1.
        assertNull(CallController.calls.get(0));
        service.onCallAdded(TestCalls.ringing("tel:030888"));
        // A new call takes the first null slot, index 0.
        assertEquals(0, nextScreen().getIntExtra("callid", -1));
    }

    @Test
    public void aBlockedCallIsRejectedLoggedAndCountedInItsSimsNotification() {
        // Block mode 1 on SIM 1 together with a blacklist entry written with spaces matches the
        // unspaced incoming number.
        prefs.edit().putInt("SETTINGS_BLOCKMODE_SIM1", 1).commit();
        BlacklistStore blacklist = new BlacklistStore(app);
        blacklist.open();
        blacklist.addEntry(new NumberEntry("spam", "+49 30 123456", false));

        Call call = TestCalls.ringing("tel:%2B4930123456");
        service.onCallAdded(call);
        service.onCallAdded(TestCalls.ringing("tel:%2B4930123456"));

        // Each of the two calls is rejected once, with false passed to rejectCall.
        assertEquals("[rejectCall false, rejectCall false]", TestCalls.requests.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A rejected call opens no screen and is not registered.
        assertTrue(CallController.calls.isEmpty());
        List<BlockedCall> log = new BlockedCallStore(app).open().getCallLog(4, 1);
        assertEquals(1, log.size());
        assertEquals("+4930123456", log.get(0).getNumber());
        // Both calls from the same number share one log row with a count of 2.
        assertEquals(2, log.get(0).callCount);
        assertNotNull(shadowOf(notifications).getNotification(547657234));
        service.onCallRemoved(call);
        // The rejected call had no per-call notification, so removing it leaves the SIM's
        // blocked-call notification as the only one.
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void theSimComesFromTheAccountHandleInDualSimModeAndOnlyRingingCallsAreScreened() {
        // Granted so the service can read the active subscriptions with their ICCIDs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8949000000000000011").setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8949000000000000022").setSimSlotIndex(1).buildSubscriptionInfo());
        ComponentName telephony = new ComponentName("com.android.phone", "TelephonyConnectionService");
        PhoneAccountHandle sim1 = new PhoneAccountHandle(telephony, "8949000000000000011");
        // This handle's id is SIM 2's ICCID with a trailing "F", and the test expects it still to
        // resolve to SIM 2.
        PhoneAccountHandle sim2 = new PhoneAccountHandle(telephony, "8949000000000000022F");
        prefs.edit().putInt("SETTINGS_BLOCKMODE_SIM2", 5).commit();

        // single-SIM mode: every call is SIM 1
        service.onCallAdded(TestCalls.call(Call.STATE_RINGING, "tel:111", sim2));
        // Without dual-SIM mode the handle is ignored and the slot is 1.
        assertEquals(1, nextScreen().getIntExtra("simslot", 0));

        // Mode 2 turns on matching the handle against the subscriptions.
        prefs.edit().putInt("DualSimModeByIntro", 2).commit();
        service.onCallAdded(TestCalls.call(Call.STATE_RINGING, "tel:222", sim1));
        assertEquals(1, nextScreen().getIntExtra("simslot", 0));
        service.onCallAdded(TestCalls.call(Call.STATE_RINGING, "tel:333", sim2));
        // Only the SIM 2 call is rejected, under SIM 2's block mode of 5; the SIM 1 call before it
        // passed.
        assertEquals("[rejectCall false]", TestCalls.requests.toString());
        assertEquals("333", new BlockedCallStore(app).open().getCallLog(4, 2).get(0).getNumber());
        // SIM 2 has its own blocked-call notification id, separate from SIM 1's.
        assertNotNull(shadowOf(notifications).getNotification(786823432));
        // an outgoing call on SIM 2 is not screened
        service.onCallAdded(TestCalls.call(Call.STATE_DIALING, "tel:444", sim2));
        // A dialing call gets its slot from the handle but is not screened, so no request is
        // added.
        assertEquals(2, nextScreen().getIntExtra("simslot", 0));
        assertEquals(1, TestCalls.requests.size());

        // with one SIM left there is no second ICCID: the call is SIM 1
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8949000000000000011").setSimSlotIndex(0).buildSubscriptionInfo());
        // With only SIM 1's subscription active, the call still resolves to slot 1.
        service.onCallAdded(TestCalls.call(Call.STATE_RINGING, "tel:555", sim1));
        assertEquals(1, nextScreen().getIntExtra("simslot", 0));
    }

    @Test
    public void theCallerIsAnnouncedAsTheSimsSpeechSettingSays() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // 1, the default: only while Bluetooth audio is on
        service.onCallAdded(TestCalls.ringing("tel:4930111"));
        assertNull(SpeechAnnouncer.tts);
        audio.setBluetoothScoOn(true);
        service.onCallAdded(TestCalls.ringing("tel:4930222"));
        // Speaking waits for the engine's init callback; the test fires SUCCESS itself to trigger
        // it.
        shadowOf(SpeechAnnouncer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Call from 4930222", shadowOf(SpeechAnnouncer.tts).getLastSpokenText());

        // 2: never; 0: always
        SpeechAnnouncer.tts = null;
        prefs.edit().putInt("SETTINGS_TEXTTOSPEACH_SIM1", 2).commit();
        service.onCallAdded(TestCalls.ringing("tel:4930333"));
        // Setting 2 creates no engine even with SCO on.
        assertNull(SpeechAnnouncer.tts);
        audio.setBluetoothScoOn(false);
        prefs.edit().putInt("SETTINGS_TEXTTOSPEACH_SIM1", 0).commit();
        service.onCallAdded(TestCalls.ringing("tel:4930444"));
        // Setting 0 creates an engine even with SCO off.
        assertNotNull(SpeechAnnouncer.tts);
        // the next call's engine replaces it, which is shut down
        TextToSpeech earlier = SpeechAnnouncer.tts;
        service.onCallAdded(TestCalls.ringing("tel:4930555"));
        // Each call makes a new engine, and the earlier one is shut down.
        assertTrue(shadowOf(earlier).isShutdown());
    }

    @Test
    public void aCallWaitingForItsAccountAsksForTheSimWhenFilteringElseGoesOutOnSim1() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        // No subscriptions, no handle and no filtering on SIM 1: the call is placed again through
        // TelecomManager with phone id 0, and no picker opens.
        service.onCallAdded(TestCalls.call(Call.STATE_SELECT_PHONE_ACCOUNT, "tel:0301234", null));
        assertEquals(0, shadowOf(app.getSystemService(TelecomManager.class)).getLastOutgoingCall().extras
                .getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID", -1));
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putInt("SETTINGS_BLOCKMODE_SIM1", 1).commit();
        // With a block mode set on SIM 1, the service opens the SIM picker instead of placing the
        // call.
        service.onCallAdded(TestCalls.call(Call.STATE_SELECT_PHONE_ACCOUNT, "tel:0301234", null));
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogPhoneAccountActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the number without its tel: scheme.
        assertEquals("0301234", picker.getStringExtra("number"));
        // The waiting call is not registered in CallController.calls.
        assertTrue(CallController.calls.isEmpty());
    }
}
