/*
 * Binds the views, reads callid, simslot and number from the intent, and shows the caller's name,
 * number, region, photo and SIM. It registers callCallback on the call from CallController.calls,
 * so each state change goes through updateState, which sets the status, starts the stopwatch once
 * the call is active and reposts the notification, or runs callEnded on disconnect. onDestroy
 * stops the stopwatch and unregisters the callback. The public methods that take a View act on the
 * call, the audio route, the recording, the blacklist and the SMS overlay.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.contacts.ContactInfo;
import app.database.BlacklistStore;
import app.database.WhitelistDb;
import app.model.NumberEntry;
import app.setup.CustomToast;
import app.telecom.CallController;
import app.telecom.CallTiming;
import app.telecom.PhoneUtils;

import common.sim.SimUtils;

import it.beltanex.simblocker.R;
import it.beltanex.simblocker.callmanager.listener.NotificationActionReceiver;
import it.beltanex.simblocker.callmanager.recorder.CallRecorderService;
import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;
import it.beltanex.simblocker.notification_sms.NotificationSMSUtility;

import shared.util.block.filter.rules.BlockerUtils;

import telephony.core.base.call.service.ServiceHolder;

/**
 * The call screen, opened by IncommingCallService with the extras simslot, number and callid. It
 * follows the call's state and closes when the call ends; then it may offer to blacklist the number.
 */
public class OngoingCallActivity extends AppCompatActivity {

    /**
     * The id of the call notification posted last: the call id plus 42069, as onCallRemoved cancels it.
     */
    public static int notificationId;
    /**
     * Set on each showCallNotification, alongside notificationId.
     */
    public static NotificationManager notificationManager;

    /**
     * These views are filled by ButterKnife.bind in onCreate.
     */
    public EditText mEditSms;
    public TextView mStatusText;
    public TextView mCallSlotText;
    public TextView mCallRegion;
    public ImageView mCallSlotImage;
    public TextView mCallerText;
    public TextView mTimeText;
    public FloatingActionButton mAnswerButton;
    public FloatingActionButton mRejectButton;
    public ImageView mPlaceholderImage;
    public ImageView mPhotoImage;
    public ImageView mHoldButton;
    public ImageView mMuteButton;
    public ImageView mKeypadButton;
    public ImageView mSpeakerButton;
    public ImageView mRecordCallButton;
    public ImageView mBlockIncomingcall;
    public ImageView mSendSmsButton;
    public FloatingActionButton mFloatingCancelSMS;
    public ViewGroup mRootView;
    public View mDialerFrame;
    public ConstraintLayout mOngoingCallLayout;
    public RelativeLayout mSendSmsOverlay;

    public int callId;
    public int simSlot;
    public String number;
    public CallController callController;
    /**
     * active keeps the stopwatch running; startMillis and endMillis mark where the call began and
     * ended.
     */
    public CallTiming timing = new CallTiming();
    /**
     * Tied to the main looper, so the stopwatch updates the views on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            // Called for each state change of the call; updateState handles them all.
            updateState(state);
        }
    };

    public final Runnable stopwatch = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every second while timing.active is true, so clearing the flag
            // ends the loop at the next run; e.g. 75000 ms after the start the text reads 01:15.
            if (timing.active) {
                mTimeText.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - timing.startMillis) / 1000));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ongoing_call);
        ButterKnife.bind(this);
        // callid -1 and simslot 1 are the defaults when an extra is missing.
        callId = getIntent().getIntExtra("callid", -1);
        simSlot = getIntent().getIntExtra("simslot", 1);
        number = getIntent().getStringExtra("number");
        callController = new CallController(callId);

        // A caller without a contact name has the number as name: then the number is shown in its place
        PhoneUtils.updateLocale(this);
        ContactInfo caller = callController.getContactInfo(this);
        String formatted = PhoneUtils.formatNumber(caller.getPhoneNumber());
        boolean named = !caller.name.equals(caller.getPhoneNumber());
        String region = SimUtils.getDisplayName(this, caller.getPhoneNumber());
        mCallerText.setText(named ? caller.name : formatted);
        // With a name, this line shows the formatted number, two spaces and the region; without
        // one, only the region, as the number already fills the caller line.
        mCallRegion.setText(named && !formatted.isEmpty() ? formatted + "  " + region : region);
        if (caller.photoUri != null) {
            mPhotoImage.setImageURI(Uri.parse(caller.photoUri));
        }
        mCallSlotText.setText(getSimName(this, simSlot));
        // Any slot other than 2 shows the SIM 1 icon.
        mCallSlotImage.setImageResource(simSlot == 2 ? R.drawable.sim2 : R.drawable.sim1);

        // One listener for both buttons; any view other than mAnswerButton ends the call.
        View.OnClickListener answerOrReject = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == mAnswerButton) {
                    callController.answerCall(callId);
                } else {
                    callController.endCall(callId);
                }
            }
        };
        mAnswerButton.setOnClickListener(answerOrReject);
        mRejectButton.setOnClickListener(answerOrReject);

        // Only on a fresh start: after a restore the fragment manager brings the dialpad back, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("dialer", false);
            DialpadFragment dialpad = new DialpadFragment();
            dialpad.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.dialer_fragment, dialpad).commit();
        }

        Call call = CallController.calls.get(callId);
        if (call != null) {
            call.registerCallback(callCallback);
        }
        // A call that is no longer in the map is treated as disconnected, so callEnded runs at
        // once.
        updateState(call != null ? call.getState() : Call.STATE_DISCONNECTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending run stops the stopwatch from touching this screen after it is
        // destroyed.
        handler.removeCallbacks(stopwatch);
        Call call = CallController.calls.get(callId);
        if (call != null) {
            call.unregisterCallback(callCallback);
        }
    }

    /**
     * Shows the state, runs the stopwatch from the connect time, and updates the notification; an
     * ended call closes the screen.
     */
    public void updateState(int state) {
        int status;
        // DIALING, CONNECTING and every other state not listed show as dialing.
        switch (state) {
            case Call.STATE_RINGING:
                status = R.string.status_call_incoming;
                break;
            case Call.STATE_ACTIVE:
                status = R.string.status_call_active;
                break;
            case Call.STATE_HOLDING:
                status = R.string.status_call_holding;
                break;
            case Call.STATE_DISCONNECTING:
            case Call.STATE_DISCONNECTED:
                status = R.string.status_call_ended;
                break;
            default:
                status = R.string.status_call_dialing;
        }
        mStatusText.setText(status);
        // The answer button is shown only while the call rings.
        mAnswerButton.setVisibility(state == Call.STATE_RINGING ? View.VISIBLE : View.GONE);
        // The !timing.active check starts the stopwatch only at the first ACTIVE state, so hold
        // and resume do not restart it; it counts from the connect time when that is above zero,
        // else from now.
        if (state == Call.STATE_ACTIVE && !timing.active) {
            long connected = callController.getConnectTime(callId);
            timing.startMillis = connected > 0 ? connected : System.currentTimeMillis();
            timing.active = true;
            handler.post(stopwatch);
        }
        // DISCONNECTING still posts a notification; only DISCONNECTED closes the screen.
        if (state == Call.STATE_DISCONNECTED) {
            callEnded();
        } else {
            // A ringing call is posted with maximum priority, any other state with default
            // priority.
            showCallNotification(this, callId, simSlot, getString(status), state == Call.STATE_RINGING ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT);
        }
    }

    /**
     * Stops the stopwatch and the recording, then closes; before that it asks whether to blacklist
     * a number that is neither a contact nor listed, when SETTINGS_CALL_ADDBLACKLISTDIALOG is on.
     */
    public void callEnded() {
        // Clearing the flag makes the stopwatch stop at its next run.
        timing.active = false;
        timing.endMillis = System.currentTimeMillis();
        // The record button's activated state tracks the recording, since recordCall flips it on
        // each start or stop.
        if (mRecordCallButton.isActivated()) {
            stopService(new Intent(this, CallRecorderService.class));
        }
        BlacklistStore blacklist = new BlacklistStore(this);
        blacklist.open();
        WhitelistDb whitelist = new WhitelistDb(this);
        whitelist.open();
        // The setting defaults to true; a contact id of 0 counts as no contact, and the number
        // must also be absent from both lists.
        if (getSharedPreferences("SIM-BLOCKER-FILTER", MODE_PRIVATE).getBoolean("SETTINGS_CALL_ADDBLACKLISTDIALOG", true)
                && number != null && !number.isEmpty() && BlockerUtils.getContactId(this, number) == 0
                && !blacklist.isNumberBlocked(number) && whitelist.findNumberEntry(number) == null) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.call_addblacklist_question, PhoneUtils.formatNumber(number)))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addToBlacklist();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Runs after either button or a cancel, so the screen closes in every
                            // case once the dialog is gone.
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    public void addToBlacklist() {
        BlacklistStore blacklist = new BlacklistStore(this);
        blacklist.open();
        // The new entry is named with the placeholder string blackwhite_number_namehint.
        blacklist.addEntry(new NumberEntry(getString(R.string.blackwhite_number_namehint), number, false));
        CustomToast.makeText(this, R.string.blockedcalls_addedtoblacklist, Toast.LENGTH_SHORT).toast.show();
    }

    // The toggles read the button's state before changeColors flips it
    public void toggleHold(View view) {
        // An activated view means the call is on hold, so this releases it; otherwise it puts the
        // call on hold.
        callController.setHold(!view.isActivated());
    }

    public void toggleMute(View view) {
        ServiceHolder.getInstance().service.setMuted(!view.isActivated());
    }

    public void toggleSpeaker(View view) {
        // Activated means the speaker is on, so a press routes back to the wired headset or
        // earpiece; otherwise it switches to the speaker.
        ServiceHolder.getInstance().service.setAudioRoute(view.isActivated() ? CallAudioState.ROUTE_WIRED_OR_EARPIECE : CallAudioState.ROUTE_SPEAKER);
    }

    public void changeColors(View view) {
        PhoneUtils.toggleActivated(view);
    }

    public void toggleKeypad(View view) {
        mDialerFrame.setVisibility(mDialerFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void recordCall(View view) {
        Intent intent = new Intent(this, CallRecorderService.class);
        // Unlike the other toggles, this one flips the view's activated state itself, after
        // starting or stopping CallRecorderService.
        if (view.isActivated()) {
            stopService(intent);
        } else {
            startService(intent);
        }
        PhoneUtils.toggleActivated(view);
    }

    public void blockincomingCall(View view) {
        addToBlacklist();
        callController.endCall(callId);
    }

    public void setSmsOverlay(View view) {
        mSendSmsOverlay.setVisibility(View.VISIBLE);
    }

    public void cancelSMS(View view) {
        mSendSmsOverlay.setVisibility(View.GONE);
    }

    public void sendSMS(View view) {
        // Sent through the SIM slot of this call; afterwards the field is cleared and the overlay
        // hidden.
        NotificationSMSUtility.sendSms(number, mEditSms.getText().toString(), this, simSlot, true, "incall");
        mEditSms.setText("");
        mSendSmsOverlay.setVisibility(View.GONE);
    }

    public static String getSimName(Context context, int sim) {
        // Reads the key DUAL-SIM-NAME-SIM plus the slot, e.g. DUAL-SIM-NAME-SIM2; a blank or
        // missing name gives the default, and any slot other than 2 gets the SIM 1 default.
        String name = context.getSharedPreferences("SIM-BLOCKER-FILTER", Context.MODE_PRIVATE).getString("DUAL-SIM-NAME-SIM" + sim, "");
        if (name.trim().isEmpty()) {
            name = context.getString(sim == 2 ? R.string.settings_dualsim_sim2namedefault : R.string.settings_dualsim_sim1namedefault);
        }
        return name;
    }

    /**
     * Posts the call's notification (id callId + 42069, channel "notification"): caller, status and
     * SIM, with Answer and Hang up broadcast to NotificationActionReceiver.
     */
    public static void showCallNotification(Context context, int callId, int sim, String status, int priority) {
        // Without a controller for callId the title is empty.
        CallController controller = CallController.forCall(callId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notification")
                .setSmallIcon(R.drawable.simblocker_notificationicon)
                .setContentTitle(controller != null ? controller.getContactInfo(context).name : "")
                .setContentText(status)
                .setSubText(getSimName(context, sim))
                .setPriority(priority)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setOngoing(true)
                .addAction(0, context.getString(R.string.call_answer), getActionIntent(context, callId, "ANSWER"))
                .addAction(0, context.getString(R.string.call_hangup), getActionIntent(context, callId, "HANGUP"));
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationId = callId + 42069;
        notificationManager.notify(notificationId, builder.build());
    }

    public static PendingIntent getActionIntent(Context context, int callId, String action) {
        Intent intent = new Intent(context, NotificationActionReceiver.class).setAction(action).putExtra("callid", callId);
        // Using callId as request code keeps each call's PendingIntents apart, the action keeps
        // ANSWER and HANGUP apart, and FLAG_UPDATE_CURRENT refreshes the extras of one that
        // already exists.
        return PendingIntent.getBroadcast(context, callId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
