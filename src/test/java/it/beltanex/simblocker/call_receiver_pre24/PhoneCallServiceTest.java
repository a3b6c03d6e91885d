/*
 * Robolectric tests of call blocking below Android 7, with SDK_INT forced to 23. A boot broadcast
 * asks for PhoneCallService to start. The started service then blocks a ringing number, storing it
 * in BlockedCallStore and posting notification 547657234; it also runs a timer task and asks to be
 * started again when destroyed. PhoneCallReceiver is also called directly across call states and
 * with and without a network, and RestartReceiver is checked on both sides of Android 7. setUp
 * resets the static call counter and that notification, and tearDown puts SDK_INT back, because
 * both are process-wide and would leak into the next test.
 */
package it.beltanex.simblocker.call_receiver_pre24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.database.BlacklistStore;
import app.database.BlockedCallStore;
import app.model.BlockedCall;
import app.model.NumberEntry;
import it.beltanex.simblocker.notification_sms.NotificationSMSUtility;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Blocking before Android 7: the service, its receivers and its tick.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallServiceTest {
    /**
     * The Robolectric application, used for broadcasts, preferences and the shadowed system
     * services.
     */
    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // callCount is static, so without this reset the second test's expected counts of 0 and 2
        // would depend on earlier tests.
        PhoneCallReceiver.callCount = 0;
        // Clearing it first makes the first test's assertNotNull prove that the ringing broadcast
        // posted this notification.
        NotificationSMSUtility.clearNotification(547657234);
        // 23 is below Android 7 (API 24), so the pre-24 branches run; tests that need the newer
        // path set 35 themselves.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
    }

    @After
    public void tearDown() {
        // SDK_INT is a static field, so it is restored here or later tests in the same process
        // would still see 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Writes SIM 1's block mode and turns the fixed notification on; commit writes synchronously,
     * so the values are stored before any broadcast is handled.
     */
    private void setMode(int mode) {
        context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit()
                .putInt("SETTINGS_BLOCKMODE_SIM1", mode).putBoolean("SETTINGS-APP-FIXED-NOTIFICATION", true).commit();
    }

    /**
     * A null number stands for a hidden caller, as the second test uses it.
     */
    private static Intent phoneState(String state, String number) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
    }

    private List<BlockedCall> blockedCalls() {
        // A new store is opened for each read, so each check sees every call the receiver has
        // stored so far.
        return new BlockedCallStore(context).open().getBlockedCalls(4, 0);
    }

    private String nextStartedService() {
        // Takes the next recorded start request from the shadow; null when none is queued, which
        // the no-restart asserts rely on.
        Intent started = shadowOf(context).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void bootStartsTheServiceWhoseReceiverBlocksARingingNumberAndWhichTicksAndRestarts() {
        setMode(5);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver only runs once the main looper is idled; its start request is then
        // recorded by the shadow application.
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneCallService.class.getName(), nextStartedService());

        // buildService makes its own instance; the start recorded above is only checked, never
        // run. startCommand passes flags 0 and start id 1.
        ServiceController<PhoneCallService> controller = Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1);
        PhoneCallService service = controller.get();
        assertEquals("first tick after a second", 0, service.tickCount);
        // started again while it runs (unlock): it keeps its one timer and receivers
        java.util.Timer timer = service.timer;
        // A second start with id 2 stands for a restart while it runs; the identity check below
        // proves the Timer was not replaced.
        controller.startCommand(0, 2);
        assertTrue(timer == service.timer);

        // The number is stored exactly as it came, spaces and plus sign included, with a count of
        // 1.
        context.sendBroadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+49 30 123456"));
        ShadowLooper.idleMainLooper();
        List<BlockedCall> calls = blockedCalls();
        assertEquals(1, calls.size());
        assertEquals("+49 30 123456", calls.get(0).getNumber());
        assertEquals(1, calls.get(0).callCount);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(547657234));

        // its task is scheduled on the timer, and each tick counts
        assertTrue(service.timerTask.scheduledExecutionTime() > 0);
        // Runs the task body on the test thread; the assert uses >= 2 so that ticks from the real
        // Timer thread also pass.
        service.timerTask.run();
        service.timerTask.run();
        assertTrue(service.tickCount >= 2);

        // closed: the close action restarts it
        controller.destroy();
        // Idling delivers the restart request made on destroy; the null timer shows that onDestroy
        // released it.
        ShadowLooper.idleMainLooper();
        assertNull(service.timer);
        assertEquals(PhoneCallService.class.getName(), nextStartedService());
    }

    @Test
    public void receiverBlocksOnlyRingingMatchesWithANetworkBeforeAndroid7() {
        // In mode 3 listed numbers and hidden callers are blocked; 030444555 is not listed and
        // passes.
        setMode(3);
        BlacklistStore blacklist = new BlacklistStore(context);
        blacklist.open();
        // Stored without separators; the later ringing number "030 111-222" still matches it by
        // its digits.
        blacklist.addEntry(new NumberEntry("spam", "030111222", false));
        PhoneCallReceiver receiver = new PhoneCallReceiver();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the default network can be put back after the no-network case.
        NetworkInfo network = cm.getActiveNetworkInfo();

        // With no active network a ringing listed number is neither blocked nor counted.
        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "030111222"));
        assertEquals(0, PhoneCallReceiver.callCount);
        shadowOf(cm).setActiveNetworkInfo(network);

        // OFFHOOK and an unlisted ringing number each raise callCount, giving 2, while nothing is
        // stored.
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "030111222"));
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "030444555"));
        assertEquals(2, PhoneCallReceiver.callCount);
        assertTrue(blockedCalls().isEmpty());

        // matched by its digits, stored as it came; a hidden number is blocked in mode 3
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "030 111-222"));
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING, null));
        Set<String> numbers = new HashSet<>();
        for (BlockedCall call : blockedCalls()) {
            numbers.add(call.getNumber());
        }
        // The hidden caller is stored with an empty number next to the listed one, two rows in
        // all.
        assertEquals(Set.of("030 111-222", ""), numbers);

        // IDLE resets callCount to 0.
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_IDLE, null));
        assertEquals(0, PhoneCallReceiver.callCount);

        // from Android 7 on the in-call service blocks
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // At API 35 the receiver leaves even a listed ringing number alone, so the store still
        // holds 2 calls.
        receiver.onReceive(context, phoneState(TelephonyManager.EXTRA_STATE_RINGING, "030111222"));
        assertEquals(2, blockedCalls().size());
    }

    @Test
    public void restartReceiverRefreshesTheNotificationOnEveryBroadcastAndRestartsOnlyBeforeAndroid7() {
        setMode(1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // An intent without an action still posts notification 1012 but requests no restart.
        new RestartReceiver().onReceive(context, new Intent());
        assertNotNull(shadowOf(nm).getNotification(1012));
        assertNull("no action, no restart", nextStartedService());
        // Below Android 7 POWER_CONNECTED leads to a start request for PhoneCallService.
        new RestartReceiver().onReceive(context, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(PhoneCallService.class.getName(), nextStartedService());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        // Cancelled first, so the assert after the next broadcast proves that the receiver posted
        // it again.
        nm.cancelAll();
        new RestartReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        assertNotNull(shadowOf(nm).getNotification(1012));
        assertNull(nextStartedService());
        // At API 35 the service stops itself on its first start and never creates a timer.
        PhoneCallService service = Robolectric.buildService(PhoneCallService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.timer);
    }
}
