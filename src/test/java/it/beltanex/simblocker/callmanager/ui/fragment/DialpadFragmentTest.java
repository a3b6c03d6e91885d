/*
 * Tests DialpadFragment with its "dialer" argument set, added inside Host's frame as the dialer
 * page hosts it. Digits come from key presses, the delete button and setNumber. They are read back
 * from the StatusViewModel owned by the host fragment, which shows the dialpad writes to its
 * parent's view model. The call keys are checked through TelecomManager's last outgoing call,
 * whose UNKNOWN_CALL_PHONE_ID extra names the SIM. The dual-SIM case writes DualSimModeByIntro as
 * 2 and hosts a new dialpad before pressing the second call key.
 */
package it.beltanex.simblocker.callmanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.viewmodel.StatusViewModel;

import it.beltanex.simblocker.R;

/**
 * The dialpad in dialer mode, hosted by a parent fragment as the dialer page hosts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadFragmentTest {

    /**
     * A bare parent fragment whose only view is the frame that holds the child dialpad.
     */
    public static class Host extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setId(R.id.dialer_fragment);
            return frame;
        }
    }

    private static DialpadFragment dialer(AppCompatActivity activity, Host host) {
        // commitNow gives the host its view, and with it the dialer_fragment frame, before the
        // child is added there.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        Bundle args = new Bundle();
        // The "dialer" flag puts the dialpad in dialer mode, with its own call keys.
        args.putBoolean("dialer", true);
        DialpadFragment dialpad = new DialpadFragment();
        dialpad.setArguments(args);
        host.getChildFragmentManager().beginTransaction().add(R.id.dialer_fragment, dialpad).commitNow();
        // Idling runs work posted as the dialpad's view is created.
        shadowOf(Looper.getMainLooper()).idle();
        return dialpad;
    }

    private static int simOfLastCall(Application app) {
        // The phone id extra of the last placed call: 0 for the first call key, 1 for
        // button_call_sim2, as the asserts show.
        return shadowOf(app.getSystemService(TelecomManager.class)).getLastOutgoingCall().extras
                .getInt("com.android.phone.extra.UNKNOWN_CALL_PHONE_ID");
    }

    @Test
    public void theDigitsGoToTheParentsViewModelAndTheCallKeysPlaceTheCallPerSim() {
        Application app = RuntimeEnvironment.getApplication();
        // With no arguments the shadow reports no active subscriptions, which gives the single-SIM
        // layout.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Host host = new Host();
        DialpadFragment dialpad = dialer(activity, host);
        View view = dialpad.getView();
        // Built from the host, so this is the same StatusViewModel only if the dialpad scopes it
        // to its parent, which the asserts check.
        StatusViewModel status = new ViewModelProvider(host).get(StatusViewModel.class);

        // Pressing, not clicking, enters a digit; three presses give "03*".
        view.findViewById(R.id.zero).setPressed(true);
        view.findViewById(R.id.three).setPressed(true);
        view.findViewById(R.id.star).setPressed(true);
        assertEquals("03*", status.text.getValue());
        // Delete removes the last character, so "03*" becomes "03".
        view.findViewById(R.id.button_delete).performClick();
        assertEquals("03", status.text.getValue());
        dialpad.setNumber("0301234");
        assertEquals("0301234", status.text.getValue());
        // In dialer mode, with digits entered, the delete button and the voicemail key are
        // visible.
        assertEquals(View.VISIBLE, view.findViewById(R.id.button_delete).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.dialpad_key_voicemail).getVisibility());

        // single SIM: one call key, SIM 1
        assertEquals(View.GONE, view.findViewById(R.id.button_call_sim2).getVisibility());
        // The single call key places the call with phone id 0.
        view.findViewById(R.id.button_call).performClick();
        assertEquals(0, simOfLastCall(app));

        // dual-SIM mode: a call key per SIM
        app.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).edit().putInt("DualSimModeByIntro", 2).commit();
        // A new Host gets a new frame; the old host stays in the activity.
        dialpad = dialer(activity, new Host());
        dialpad.setNumber("0305678");
        dialpad.getView().findViewById(R.id.button_call_sim2).performClick();
        // The second SIM's call key gives phone id 1, and the main key still gives 0.
        assertEquals(1, simOfLastCall(app));
        dialpad.getView().findViewById(R.id.button_call).performClick();
        assertEquals(0, simOfLastCall(app));
    }
}
