package it.beltanex.simblocker.callmanager.recorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.setup.CustomToast;

import common.text.LogHelper;

import it.beltanex.simblocker.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * this Service used for implementing call recording system
 */
public class CallRecorderService extends Service {
	/**
	 * Set in onStartCommand and cleared to null once the recorder has been released: in onDestroy,
	 * or at once when it fails to start.
	 */
	public MediaRecorder recorder = null;
	public String[] fileExtensions = { ".mp4", ".3gp" }; // file extensions
	public String outputFilePath = null;
	/**
	 * Starts true and is set false only when prepare or start fails, so onDestroy then skips
	 * stopping the recorder.
	 */
	public boolean recording = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Stops recording and releases taken resources
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop() is only valid on a started recorder, so this guard keeps a recorder that failed
		// to start from being stopped.
		if (recording){
			try {
				if (recorder != null){
					// The order stop, reset, release, then null matters: once released the
					// recorder can't be used again, and nulling it makes a second onDestroy do
					// nothing.
					recorder.stop();
					recorder.reset();
					recorder.release();
					recorder = null;
					// Copied into a local before the toast so the message shows the path of the
					// file that was just closed.
					final String path = outputFilePath;

					if (path != null) //  show toast message after saving the recorded file
						CustomToast.makeText(this, getString(R.string.recording_finish, path), Toast.LENGTH_LONG).toast.show();
					else CustomToast.makeText(this, getString(R.string.recording_finish, ""), Toast.LENGTH_LONG).toast.show();
				}
			} catch (Exception e){
				e.printStackTrace();
				// stop throws when no audio was captured yet; the recorder is still released.
				if (recorder != null) {
					recorder.release();
					recorder = null;
				}
			}
			Log.d("it.example.LOG", "Record-->onDestroy: Recording stopped");
		}
	}

	/**
	 * Beginning recording voice call settings
	 * and file preparing; also logs a usage event to firebase analytics
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// A new recorder is made on every start command; one left from an earlier start is not
		// released here.
		recorder = new MediaRecorder();
		recorder.reset();

		// Analytics failures are caught and logged so they never stop the recording from starting.
		try {
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_ID, "callrecording");
			params.putString("Locale", String.valueOf(getResources().getConfiguration().locale));
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "callrecording");
			FirebaseAnalytics.getInstance(this).logEvent("callrecording", params); // send record call usage analytics into firebase
		}catch (Exception e){
			LogHelper.logException(e, LogHelper.startBuilder("Firebase Ex: "), "it.example.LOG");
		}

		Log.d("it.example.LOG", "Record-->Recording Phone call: " );

		// The sample and bit rates are set before the source and format; the AMR_NB encoder chosen
		// below may not honour them.
		recorder.setAudioSamplingRate(44100);
		recorder.setAudioEncodingBitRate(96000);
		// The source must be set before the output format, and the format before the encoder and
		// output file, or MediaRecorder throws.
		recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);

		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // File format is 3gp.
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); // Codec for encoding audio.

		String path = Environment.getExternalStorageDirectory().getPath(); // get external storage directory
		File dir = new File(path, "SIM-Blocker/Records"); // target folder
		// The result of mkdirs is not checked; if the folder can't be made, prepare fails below
		// and recording is set false.
		if (!dir.exists()) {
			dir.mkdirs();
			Log.d("it.example.LOG", "Ordner erstellt!");
		}

		// The pattern gives names such as call_record_2024-03-05-14_07_09.mp4; two starts in the
		// same second yield the same name.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss"); // get system date and time for adding to file name of record
		final String timestamp = format.format(System.currentTimeMillis());

		// The container is 3GPP but the name takes the first entry of fileExtensions, ".mp4".
		outputFilePath = dir.getAbsolutePath() + "/call_record_" + timestamp + fileExtensions[0];
		recorder.setOutputFile(outputFilePath); // Specify the output file.

		try {
			recorder.prepare();              // Prepare the recorder.
			recorder.start();                // Start recording the phone conversation.

		} catch (Exception err) {
			recording = false;
			err.printStackTrace();             // Print any error if the recording cannot be started.
			recorder.release();
			recorder = null;
		}

		// START_NOT_STICKY means the system won't restart the service, and so won't resume
		// recording, after killing it.
		return START_NOT_STICKY;
	}


}
