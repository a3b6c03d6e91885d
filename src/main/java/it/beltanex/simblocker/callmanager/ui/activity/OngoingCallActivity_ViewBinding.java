/*
 * Binds the views and click handlers of OngoingCallActivity. The constructor looks up each
 * required view by id under source, casts it to its widget type and assigns it to the activity's
 * field. It then attaches debounced listeners that forward clicks to the activity's methods. A
 * missing id or a wrong type throws during construction, so the layout must contain every id used
 * here. The clickable views are also kept in this object's public fields, while unbind is empty
 * and clears neither these fields nor the listeners.
 */
package it.beltanex.simblocker.callmanager.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.beltanex.simblocker.R;

public class OngoingCallActivity_ViewBinding implements Unbinder {

	@Override
	public void unbind() {
	}

	/**
	 * The last string given to each findRequiredView and castView call only goes into the
	 * exception message, naming the field and methods the failing view was meant for.
	 */
	public OngoingCallActivity_ViewBinding(OngoingCallActivity target, View source) {
		target.mEditSms = Utils.castView(
				Utils.findRequiredView(source, R.id.edit_sms, "field 'mEditSms'"), R.id.edit_sms, "field 'mEditSms'", EditText.class);
		target.mStatusText = Utils.castView(
				Utils.findRequiredView(source, R.id.text_status, "field 'mStatusText'"), R.id.text_status, "field 'mStatusText'", TextView.class);
		target.mCallSlotText = Utils.castView(
				Utils.findRequiredView(source, R.id.text_callslot, "field 'mCallSlotText'"), R.id.text_callslot, "field 'mCallSlotText'", TextView.class);
		target.mCallRegion = Utils.castView(
				Utils.findRequiredView(source, R.id.text_callregion, "field 'mCallRegion'"), R.id.text_callregion, "field 'mCallRegion'", TextView.class);
		target.mCallSlotImage = Utils.castView(
				Utils.findRequiredView(source, R.id.text_callslotimg, "field 'mCallSlotImage'"), R.id.text_callslotimg, "field 'mCallSlotImage'", ImageView.class);
		target.mCallerText = Utils.castView(
				Utils.findRequiredView(source, R.id.text_caller, "field 'mCallerText'"), R.id.text_caller, "field 'mCallerText'", TextView.class);
		target.mTimeText = Utils.castView(
				Utils.findRequiredView(source, R.id.text_stopwatch, "field 'mTimeText'"), R.id.text_stopwatch, "field 'mTimeText'", TextView.class);
		target.mAnswerButton = Utils.castView(
				Utils.findRequiredView(source, R.id.answer_btn, "field 'mAnswerButton'"), R.id.answer_btn, "field 'mAnswerButton'", FloatingActionButton.class);
		target.mRejectButton = Utils.castView(
				Utils.findRequiredView(source, R.id.reject_btn, "field 'mRejectButton'"), R.id.reject_btn, "field 'mRejectButton'", FloatingActionButton.class);
		target.mPlaceholderImage = Utils.castView(
				Utils.findRequiredView(source, R.id.image_placeholder, "field 'mPlaceholderImage'"), R.id.image_placeholder, "field 'mPlaceholderImage'", ImageView.class);
		target.mPhotoImage = Utils.castView(
				Utils.findRequiredView(source, R.id.image_photo, "field 'mPhotoImage'"), R.id.image_photo, "field 'mPhotoImage'", ImageView.class);
		// The hold, mute and speaker buttons each call their toggle method first and changeColors
		// second on the same click, so the color change always follows the toggle.
		View viewSourceHoldButton = Utils.findRequiredView(source, R.id.button_hold, "field 'mHoldButton', method 'toggleHold', and method 'changeColors'");
		target.mHoldButton = Utils.castView(viewSourceHoldButton, R.id.button_hold, "field 'mHoldButton'", ImageView.class);
		holdButtonView = viewSourceHoldButton;
		// ButterKnife's debouncing uses one enabled flag shared by all such listeners and
		// re-enables it on the next main-thread post. A second tap on any bound button in that
		// window is dropped, so a fast double tap runs doClick once.
		viewSourceHoldButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toggleHold(p0);
				target.changeColors(p0);
			}
		});

		View viewSourceMuteButton = Utils.findRequiredView(source, R.id.button_mute, "field 'mMuteButton', method 'toggleMute', and method 'changeColors'");
		target.mMuteButton = Utils.castView(viewSourceMuteButton, R.id.button_mute, "field 'mMuteButton'", ImageView.class);
		muteButtonView = viewSourceMuteButton;
		viewSourceMuteButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toggleMute(p0);
				target.changeColors(p0);
			}
		});

		// Unlike hold, mute and speaker, the keypad click only calls toggleKeypad and does not
		// trigger changeColors.
		View viewSourceKeypadButton = Utils.findRequiredView(source, R.id.button_keypad, "field 'mKeypadButton' and method 'toggleKeypad'");
		target.mKeypadButton = Utils.castView(viewSourceKeypadButton, R.id.button_keypad, "field 'mKeypadButton'", ImageView.class);
		keypadButtonView = viewSourceKeypadButton;
		viewSourceKeypadButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toggleKeypad(p0);
			}
		});

		View viewSourceSpeakerButton = Utils.findRequiredView(source, R.id.button_speaker, "field 'mSpeakerButton', method 'toggleSpeaker', and method 'changeColors'");
		target.mSpeakerButton = Utils.castView(viewSourceSpeakerButton, R.id.button_speaker, "field 'mSpeakerButton'", ImageView.class);
		speakerButtonView = viewSourceSpeakerButton;
		viewSourceSpeakerButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.toggleSpeaker(p0);
				target.changeColors(p0);
			}
		});

		// The record button forwards straight to recordCall, with no color update in this binding.
		View viewSourceRecordCallButton = Utils.findRequiredView(source, R.id.button_record_call, "field 'mRecordCallButton' and method 'recordCall'");
		target.mRecordCallButton = Utils.castView(viewSourceRecordCallButton, R.id.button_record_call, "field 'mRecordCallButton'", ImageView.class);
		recordCallButtonView = viewSourceRecordCallButton;
		viewSourceRecordCallButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.recordCall(p0);
			}
		});

		// The block button forwards its click to blockincomingCall.
		View viewSourceBlockIncomingcallButton = Utils.findRequiredView(source, R.id.button_block_incomingcall, "field 'mBlockIncomingcall' and method 'blockincomingCall'");
		target.mBlockIncomingcall = Utils.castView(viewSourceBlockIncomingcallButton, R.id.button_block_incomingcall, "field 'mBlockIncomingcall'", ImageView.class);
		blockIncomingCallButtonView = viewSourceBlockIncomingcallButton;
		viewSourceBlockIncomingcallButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.blockincomingCall(p0);
			}
		});

		// The send-SMS button calls setSmsOverlay, which shows the overlay that the OK and cancel
		// buttons below act on.
		View viewSourceSendsmsButton = Utils.findRequiredView(source, R.id.button_send_sms, "field 'mSendSmsButton' and method 'setSmsOverlay'");
		target.mSendSmsButton = Utils.castView(viewSourceSendsmsButton, R.id.button_send_sms, "field 'mSendSmsButton'", ImageView.class);
		sendSmsButtonView = viewSourceSendsmsButton;
		viewSourceSendsmsButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.setSmsOverlay(p0);
			}
		});

		// The cancel button is cast to FloatingActionButton, not ImageView, so the layout must use
		// that type for this id.
		View viewSourceCancelSMSButton = Utils.findRequiredView(source, R.id.button_cancel_sms, "field 'mFloatingCancelSMS' and method 'cancelSMS'");
		target.mFloatingCancelSMS = Utils.castView(viewSourceCancelSMSButton, R.id.button_cancel_sms, "field 'mFloatingCancelSMS'", FloatingActionButton.class);
		cancelSmsButtonView = viewSourceCancelSMSButton;
		viewSourceCancelSMSButton.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.cancelSMS(p0);
			}
		});

		// The root frame is cast only to the generic ViewGroup, so any container layout satisfies
		// it.
		target.mRootView = Utils.castView(
				Utils.findRequiredView(source, R.id.frame, "field 'mRootView'"), R.id.frame, "field 'mRootView'", ViewGroup.class);
		// The dialer frame is stored as a plain View with no cast, so a view of any type passes
		// this step.
		target.mDialerFrame = Utils.findRequiredView(source, R.id.dialer_fragment, "field 'mDialerFrame'");
		target.mOngoingCallLayout = Utils.castView(
				Utils.findRequiredView(source, R.id.ongoing_call_layout, "field 'mOngoingCallLayout'"), R.id.ongoing_call_layout, "field 'mOngoingCallLayout'", ConstraintLayout.class);
		target.mSendSmsOverlay = Utils.castView(
				Utils.findRequiredView(source, R.id.overlay_send_sms, "field 'mSendSmsOverlay'"), R.id.overlay_send_sms, "field 'mSendSmsOverlay'", RelativeLayout.class);

		// The OK button has no field on the activity; this binding's sendSmsOkButtonView is the
		// only reference to it kept here.
		sendSmsOkButtonView = Utils.findRequiredView(source, R.id.button_send_sms_ok, "method 'sendSMS'");
		sendSmsOkButtonView.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.sendSMS(p0);
			}
		});
	}

	/**
	 * The following fields hold the clickable views whose listeners the constructor set; only the
	 * constructor writes them.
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
