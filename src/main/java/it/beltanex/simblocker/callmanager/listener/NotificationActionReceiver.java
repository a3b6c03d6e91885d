/*
 * Handles notification button broadcasts: it reads the "callid" extra, which falls back to 0 when
 * absent or negative, looks up a CallController for the raw extra, then answers on "ANSWER" or
 * ends on "HANGUP"; any other action is ignored.
 */
package it.beltanex.simblocker.callmanager.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.telecom.CallController;

public class NotificationActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		final int callId;

		if(intent.getExtras() != null && intent.getIntExtra("callid", -1) > -1) {
			callId = intent.getIntExtra("callid", -1);
		} else {
			callId = 0;
		}

		CallController call = CallController.forCall(intent.getIntExtra("callid", -1));

		if(action.equals("ANSWER")) {
			if(call != null) {
				call.answerCall(callId);
			}

		} else if(action.equals("HANGUP")) {
			if(call != null) {
				call.endCall(callId);
			}

		}
	}
}
