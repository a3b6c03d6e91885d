/*
 * Robolectric tests of the in-call screen that IncommingCallService opens for a call. open hands a
 * call to onCallAdded and builds OngoingCallActivity from the intent the service started, so the
 * screen and the service share the static CallController state. Calls come from TestCalls, which
 * logs each action taken on a call as a string in TestCalls.requests. The tests click controls,
 * push state changes through setState, and compare that log, the service's audio state, the number
 * stores and notification 42069. setUp clears the three static collections so that calls and
 * requests from one test cannot appear in the next.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telephony.SmsManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import app.database.BlacklistStore;
import app.database.WhitelistDb;
import app.model.NumberEntry;
import app.telecom.CallController;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.call_handler.IncommingCallService;
import it.beltanex.simblocker.callmanager.recorder.CallRecorderService;
import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;

import testutil.FakeContactsProvider;
import testutil.TestCalls;

/**
 * The call screen as the in-call service opens it, its controls, its end, and the call
 * notification's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class OngoingCallActivityTest {
    /**
     * The application whose shadow records started activities and services and holds the granted
     * permissions.
     */
    private Application app;
    /**
     * A new in-call service for each test; only create() is run on it, so it is never bound.
     */
    private IncommingCallService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // CallController.calls, the service's call ids and the request log are static, so they
        // must be cleared here, before each test.
        CallController.calls.clear();
        IncommingCallService.callIds.clear();
        TestCalls.requests.clear();
        service = Robolectric.buildService(IncommingCallService.class).create().get();
    }

    /** The call as telecom adds it, and the screen that the service opens for it. */
    private OngoingCallActivity open(Call call) {
        // The service reacts as it would to telecom adding the call: it posts the call
        // notification and starts the screen.
        service.onCallAdded(call);
        // setup() runs create, start and resume on an activity built from the intent that the
        // service started.
        return Robolectric.buildActivity(OngoingCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static void click(View view) {
        // Idling after the click runs work the click posted, so the asserts see its effects.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setState(Call call, int state) {
        // setState changes what the call reports and triggerStateChanged fires its callbacks; the
        // screen needs both to read the new state and react to it.
        shadowOf(call).setState(state);
        shadowOf(call).triggerStateChanged(state);
    }

    @Test
    public void theScreenShowsTheCallerAndFollowsTheCallUntilItEnds() {
        // Contact 7 carries the caller's number; granting READ_CONTACTS lets the screen show the
        // name instead of the number.
        FakeContactsProvider.install().add(7, "Anna", "+4930123456");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // %2B is the URL encoding of "+", so the handle's number equals the contact's +4930123456.
        Call call = TestCalls.ringing("tel:%2B4930123456");
        OngoingCallActivity screen = open(call);

        assertEquals("Anna", screen.mCallerText.getText().toString());
        assertEquals("+49 30 123456  Germany", screen.mCallRegion.getText().toString());
        assertEquals("SIM 1", screen.mCallSlotText.getText().toString());
        assertEquals("Incoming call", screen.mStatusText.getText().toString());
        click(screen.mAnswerButton);
        assertEquals("[answerCall 0]", TestCalls.requests.toString());

        // The connect time is set 65 seconds in the past, so after the state change the timer
        // reads 65 s = 1 min 5 s, shown as 01:05.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder(call.getDetails())
                .setConnectTimeMillis(System.currentTimeMillis() - 65_000).build());
        setState(call, Call.STATE_ACTIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Active call", screen.mStatusText.getText().toString());
        assertEquals(View.GONE, screen.mAnswerButton.getVisibility());
        assertEquals("01:05", screen.mTimeText.getText().toString());
        // The call notification follows the screen's status text once the call becomes active.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42069);
        assertEquals("Active call", notification.extras.getString(Notification.EXTRA_TEXT));

        click(screen.mRejectButton);
        // On an active call the reject button disconnects instead of rejecting; index 1 because
        // answerCall is entry 0.
        assertEquals("disconnectCall", TestCalls.requests.get(1));
        setState(call, Call.STATE_DISCONNECTED);
        assertTrue("a contact: no offer, the screen closes", screen.isFinishing());
    }

    @Test
    public void eachControlActsOnTheCall() {
        // A call that is already active, with a number that is neither a contact nor on any list.
        Call call = TestCalls.call(Call.STATE_ACTIVE, "tel:0301112233", null);
        OngoingCallActivity screen = open(call);

        // Hold toggles: the first click sends holdCall and activates the button, the second sends
        // unholdCall.
        click(screen.mHoldButton);
        assertTrue(screen.mHoldButton.isActivated());
        click(screen.mHoldButton);
        click(screen.mMuteButton);
        click(screen.mSpeakerButton);
        assertEquals("[holdCall, unholdCall]", TestCalls.requests.toString());
        // Mute and speaker change the service's audio state and add nothing to the request log.
        assertTrue(service.getCallAudioState().isMuted());
        assertEquals(CallAudioState.ROUTE_SPEAKER, service.getCallAudioState().getRoute());
        click(screen.mSpeakerButton);
        // A second speaker click sets the route back to wired headset or earpiece.
        assertEquals(CallAudioState.ROUTE_WIRED_OR_EARPIECE, service.getCallAudioState().getRoute());

        click(screen.mKeypadButton);
        assertEquals(View.VISIBLE, screen.mDialerFrame.getVisibility());
        DialpadFragment keypad = (DialpadFragment) screen.getSupportFragmentManager().findFragmentById(R.id.dialer_fragment);
        // Keys react to being pressed, not clicked: each press adds a digit and sends one DTMF
        // tone to the call.
        keypad.getView().findViewById(R.id.five).setPressed(true);
        keypad.getView().findViewById(R.id.pound).setPressed(true);
        assertEquals("5#", keypad.mDigits.getText().toString());
        assertEquals("[holdCall, unholdCall, playDtmfTone 5, playDtmfTone #]", TestCalls.requests.toString());
        // In the call screen the keypad hides its delete button and its call keys.
        assertEquals(View.INVISIBLE, keypad.getView().findViewById(R.id.button_delete).getVisibility());
        assertEquals(View.GONE, keypad.getView().findViewById(R.id.call_keys).getVisibility());

        click(screen.mRecordCallButton);
        // The record button asks to start CallRecorderService; the test builds the service from
        // that recorded intent and starts it itself.
        Intent record = shadowOf(app).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), record.getComponent().getClassName());
        CallRecorderService recorder = Robolectric.buildService(CallRecorderService.class, record).create().startCommand(0, 1).get();
        assertTrue(recorder.recording && recorder.outputFilePath.endsWith(".mp4"));
        // A second click on the record button asks for the recorder to be stopped.
        click(screen.mRecordCallButton);
        assertEquals(CallRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // an SMS service that answers 0, false, a binder or null; the SmsManager's shadow takes the message
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[]{ISms.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0
                        : method.getReturnType() == boolean.class ? false : method.getReturnType() == IBinder.class ? new Binder() : null));
        // Marked available so that SmsManager finds the proxy registered above.
        ShadowServiceManager.setServiceAvailability("isms", true);
        click(screen.mSendSmsButton);
        assertEquals(View.VISIBLE, screen.mSendSmsOverlay.getVisibility());
        screen.mEditSms.setText("Call you later");
        // Sending passes the text to SmsManager as a multipart message and hides the overlay
        // again.
        click(screen.findViewById(R.id.button_send_sms_ok));
        assertEquals("Call you later", shadowOf(SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getParts().get(0));
        assertEquals(View.GONE, screen.mSendSmsOverlay.getVisibility());

        // Blocking adds the number to the blacklist and then disconnects the call.
        click(screen.mBlockIncomingcall);
        BlacklistStore blacklist = new BlacklistStore(app);
        blacklist.open();
        assertTrue(blacklist.isNumberBlocked("0301112233"));
        assertEquals("disconnectCall", TestCalls.requests.get(TestCalls.requests.size() - 1));
        setState(call, Call.STATE_DISCONNECTED);
        assertTrue("now listed: no offer", screen.isFinishing());
    }

    @Test
    public void anEndedCallOffersToBlacklistANumberThatIsNeitherContactNorListed() {
        // This number is not a contact and is on no list, so the ended call leads to the offer.
        Call call = TestCalls.ringing("tel:0301112233");
        OngoingCallActivity screen = open(call);
        setState(call, Call.STATE_DISCONNECTED);
        // Not finishing at disconnect, because the offer dialog is shown instead.
        assertFalse(screen.isFinishing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the offer blacklists the number and then closes the screen.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BlacklistStore blacklist = new BlacklistStore(app);
        blacklist.open();
        assertTrue(blacklist.isNumberBlocked("0301112233"));
        assertTrue(screen.isFinishing());

        WhitelistDb whitelist = new WhitelistDb(app);
        whitelist.open();
        // A whitelisted number, so its ended call brings no offer.
        whitelist.insertEntry(new NumberEntry("mum", "0304445566", true));
        call = TestCalls.ringing("tel:0304445566");
        screen = open(call);
        setState(call, Call.STATE_DISCONNECTED);
        assertTrue("whitelisted: no offer", screen.isFinishing());

        // With SETTINGS_CALL_ADDBLACKLISTDIALOG false even an unlisted stranger brings no offer.
        app.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit()
                .putBoolean("SETTINGS_CALL_ADDBLACKLISTDIALOG", false).commit();
        call = TestCalls.ringing("tel:0307778899");
        screen = open(call);
        setState(call, Call.STATE_DISCONNECTED);
        assertTrue("setting off: no offer", screen.isFinishing());
    }

    @Test
    public void theNotificationsAnswerAndHangUpReachTheCallThroughTheReceiver() throws Exception {
        Call call = TestCalls.ringing("tel:0301112233");
        // No screen is opened here; the service still posts notification 42069 with answer and
        // hang-up actions.
        service.onCallAdded(call);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42069);

        // Action 0 answers; action 1 on a ringing call rejects, giving the log [answerCall 0,
        // rejectCall false].
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[answerCall 0, rejectCall false]", TestCalls.requests.toString());
        // Only the state is changed, with no callback; action 1 reads the current state when it is
        // sent, so on an active call it now disconnects.
        shadowOf(call).setState(Call.STATE_ACTIVE);
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnectCall", TestCalls.requests.get(2));

        // once the call is removed its actions do nothing
        service.onCallRemoved(call);
        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The request count stays at 3, so the action sent after removal changed nothing.
        assertEquals(3, TestCalls.requests.size());
    }
}
