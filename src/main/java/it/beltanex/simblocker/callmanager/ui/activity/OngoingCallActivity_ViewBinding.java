package it.beltanex.simblocker.callmanager.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import c.b.b_2;
import c.b.c_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.beltanex.simblocker.R;

public class OngoingCallActivity_ViewBinding implements Unbinder {

	/**
	 * Each view is found by id and cast to the field's type; the description string is only used
	 * in the error when the view is missing or of the wrong type.
	 */
	public OngoingCallActivity_ViewBinding(OngoingCallActivity target, View source) {
		target.mEditSms = c_2.a(
				c_2.b(source, R.id.edit_sms, "field 'mEditSms'"), R.id.edit_sms, "field 'mEditSms'", EditText.class);
		target.mStatusText = c_2.a(
				c_2.b(source, R.id.text_status, "field 'mStatusText'"), R.id.text_status, "field 'mStatusText'", TextView.class);
		target.mCallSlotText = c_2.a(
				c_2.b(source, R.id.text_callslot, "field 'mCallSlotText'"), R.id.text_callslot, "field 'mCallSlotText'", TextView.class);
		target.mCallRegion = c_2.a(
				c_2.b(source, R.id.text_callregion, "field 'mCallRegion'"), R.id.text_callregion, "field 'mCallRegion'", TextView.class);
		target.mCallSlotImage = c_2.a(
				c_2.b(source, R.id.text_callslotimg, "field 'mCallSlotImage'"), R.id.text_callslotimg, "field 'mCallSlotImage'", ImageView.class);
		target.mCallerText = c_2.a(
				c_2.b(source, R.id.text_caller, "field 'mCallerText'"), R.id.text_caller, "field 'mCallerText'", TextView.class);
		target.mTimeText = c_2.a(
				c_2.b(source, R.id.text_stopwatch, "field 'mTimeText'"), R.id.text_stopwatch, "field 'mTimeText'", TextView.class);
		target.mAnswerButton = c_2.a(
				c_2.b(source, R.id.answer_btn, "field 'mAnswerButton'"), R.id.answer_btn, "field 'mAnswerButton'", FloatingActionButton.class);
		target.mRejectButton = c_2.a(
				c_2.b(source, R.id.reject_btn, "field 'mRejectButton'"), R.id.reject_btn, "field 'mRejectButton'", FloatingActionButton.class);
		target.mPlaceholderImage = c_2.a(
				c_2.b(source, R.id.image_placeholder, "field 'mPlaceholderImage'"), R.id.image_placeholder, "field 'mPlaceholderImage'", ImageView.class);
		target.mPhotoImage = c_2.a(
				c_2.b(source, R.id.image_photo, "field 'mPhotoImage'"), R.id.image_photo, "field 'mPhotoImage'", ImageView.class);
		// The hold, mute and speaker clicks run their toggle first, then changeColors on the same
		// view, so the colour reflects the new state.
		View viewSourceHoldButton = c_2.b(source, R.id.button_hold, "field 'mHoldButton', method 'toggleHold', and method 'changeColors'");
		target.mHoldButton = c_2.a(viewSourceHoldButton, R.id.button_hold, "field 'mHoldButton'", ImageView.class);
		// The raw views are kept in fields so their click listeners can be reached later.
		holdButtonView = viewSourceHoldButton;
		viewSourceHoldButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.toggleHold(p0);
				target.changeColors(p0);
			}
		});

		View viewSourceMuteButton = c_2.b(source, R.id.button_mute, "field 'mMuteButton', method 'toggleMute', and method 'changeColors'");
		target.mMuteButton = c_2.a(viewSourceMuteButton, R.id.button_mute, "field 'mMuteButton'", ImageView.class);
		muteButtonView = viewSourceMuteButton;
		viewSourceMuteButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.toggleMute(p0);
				target.changeColors(p0);
			}
		});

		// A keypad click only runs toggleKeypad, with no changeColors.
		View viewSourceKeypadButton = c_2.b(source, R.id.button_keypad, "field 'mKeypadButton' and method 'toggleKeypad'");
		target.mKeypadButton = c_2.a(viewSourceKeypadButton, R.id.button_keypad, "field 'mKeypadButton'", ImageView.class);
		keypadButtonView = viewSourceKeypadButton;
		viewSourceKeypadButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.toggleKeypad(p0);
			}
		});

		View viewSourceSpeakerButton = c_2.b(source, R.id.button_speaker, "field 'mSpeakerButton', method 'toggleSpeaker', and method 'changeColors'");
		target.mSpeakerButton = c_2.a(viewSourceSpeakerButton, R.id.button_speaker, "field 'mSpeakerButton'", ImageView.class);
		speakerButtonView = viewSourceSpeakerButton;
		viewSourceSpeakerButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.toggleSpeaker(p0);
				target.changeColors(p0);
			}
		});

		View viewSourceRecordCallButton = c_2.b(source, R.id.button_record_call, "field 'mRecordCallButton' and method 'recordCall'");
		target.mRecordCallButton = c_2.a(viewSourceRecordCallButton, R.id.button_record_call, "field 'mRecordCallButton'", ImageView.class);
		recordCallButtonView = viewSourceRecordCallButton;
		viewSourceRecordCallButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.recordCall(p0);
			}
		});

		View viewSourceBlockIncomingcallButton = c_2.b(source, R.id.button_block_incomingcall, "field 'mBlockIncomingcall' and method 'blockincomingCall'");
		target.mBlockIncomingcall = c_2.a(viewSourceBlockIncomingcallButton, R.id.button_block_incomingcall, "field 'mBlockIncomingcall'", ImageView.class);
		blockIncomingCallButtonView = viewSourceBlockIncomingcallButton;
		viewSourceBlockIncomingcallButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.blockincomingCall(p0);
			}
		});

		View viewSourceSendsmsButton = c_2.b(source, R.id.button_send_sms, "field 'mSendSmsButton' and method 'setSmsOverlay'");
		target.mSendSmsButton = c_2.a(viewSourceSendsmsButton, R.id.button_send_sms, "field 'mSendSmsButton'", ImageView.class);
		sendSmsButtonView = viewSourceSendsmsButton;
		viewSourceSendsmsButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.setSmsOverlay(p0);
			}
		});

		View viewSourceCancelSMSButton = c_2.b(source, R.id.button_cancel_sms, "field 'mFloatingCancelSMS' and method 'cancelSMS'");
		target.mFloatingCancelSMS = c_2.a(viewSourceCancelSMSButton, R.id.button_cancel_sms, "field 'mFloatingCancelSMS'", FloatingActionButton.class);
		cancelSmsButtonView = viewSourceCancelSMSButton;
		viewSourceCancelSMSButton.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.cancelSMS(p0);
			}
		});

		target.mRootView = c_2.a(
				c_2.b(source, R.id.frame, "field 'mRootView'"), R.id.frame, "field 'mRootView'", ViewGroup.class);
		// The dialer frame is kept as a plain View with no cast, so any view type with this id is
		// accepted.
		target.mDialerFrame = c_2.b(source, R.id.dialer_fragment, "field 'mDialerFrame'");
		target.mOngoingCallLayout = c_2.a(
				c_2.b(source, R.id.ongoing_call_layout, "field 'mOngoingCallLayout'"), R.id.ongoing_call_layout, "field 'mOngoingCallLayout'", ConstraintLayout.class);
		target.mSendSmsOverlay = c_2.a(
				c_2.b(source, R.id.overlay_send_sms, "field 'mSendSmsOverlay'"), R.id.overlay_send_sms, "field 'mSendSmsOverlay'", RelativeLayout.class);

		// The OK button is never stored on the activity; only its click handler is wired, and only
		// this binding keeps a reference to it.
		sendSmsOkButtonView = c_2.b(source, R.id.button_send_sms_ok, "method 'sendSMS'");
		sendSmsOkButtonView.setOnClickListener(new b_2() {
			@Override
			public void a(View p0) {
				target.sendSMS(p0);
			}
		});
	}

	/**
	 * One field per view that has a click listener, each set once in the constructor.
	 */
	public View recordCallButtonView;

	public View blockIncomingCallButtonView;

	public View keypadButtonView;

	public View holdButtonView;

	public View muteButtonView;

	public View speakerButtonView;

	public View sendSmsButtonView;

	public View cancelSmsButtonView;

	public View sendSmsOkButtonView;
}
