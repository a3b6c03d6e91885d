/*
 * Opens DialogPhoneAccountActivity with a number and no active subscriptions, then checks its SIM
 * list. The labels come from the saved SIM names, with a default label where no name is set.
 * Picking an entry places the call through TelecomManager with that entry's position as the phone
 * id, and the activity finishes.
 */
package it.beltanex.simblocker.call_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SIM picker for a call that waits for its phone account.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogPhoneAccountActivityTest {

    @Test
    public void thePickerNamesBothSimsAndPlacesTheCallOnTheChosenOne() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved name for SIM 2 replaces its default label. SIM 1 has no saved name and shows
        // "SIM 1".
        app.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit().putString("DUAL-SIM-NAME-SIM2", "Work").commit();
        // Called with no arguments, it leaves no active subscriptions.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        DialogPhoneAccountActivity picker = Robolectric.buildActivity(DialogPhoneAccountActivity.class,
                new Intent(app, DialogPhoneAccountActivity.class).putExtra("number", "0301234")).setup().get();

        ListView sims = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Call with SIM 1", sims.getAdapter().getItem(0));
        assertEquals("Call with Work", sims.getAdapter().getItem(1));
        // Position 1 in the list becomes phone id 1 in the placed call's extras, checked below.
        shadowOf(sims).performItemClick(1);
        // The click's work runs on the main looper, so it is idled before the placed call is read.
        shadowOf(Looper.getMainLooper()).idle();

        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertEquals("tel: 0301234", shadowOf(telecom).getLastOutgoingCall().address.toString());
        assertEquals(1, shadowOf(telecom).getLastOutgoingCall().extras.getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID"));
        assertTrue(picker.isFinishing());
    }
}
