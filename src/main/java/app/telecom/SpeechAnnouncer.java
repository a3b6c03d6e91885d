/*
 * Speaks the caller of a tracked call through Android text-to-speech, using one static engine.
 * When the engine reports ready, the listener resolves the call through CallController.forCall and
 * getContactInfo. It picks the contact name, or the number when the name is empty, wraps it in a
 * localized string resource and speaks it at 0.8 speed, flushing queued speech.
 */
package app.telecom;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.contacts.ContactInfo;

import it.beltanex.simblocker.R;

import java.util.Locale;

public class SpeechAnnouncer {

    /**
     * Kept static so the next announcement can shut the previous engine down.
     */
    public static TextToSpeech tts = null;

    /**
     * Each call replaces the static engine; speech happens in onInit, after the engine is ready.
     * The engine of an earlier call is shut down, so it neither stays bound nor speaks on the new
     * engine.
     */
    public static void announceCaller(final Context context, int callId) {
        if (tts != null) {
            tts.shutdown();
        }
        tts=new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR proceeds; a negative callId or a call no longer in
                // the map produces silence.
                if(status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.getDefault());
                    tts.setSpeechRate((0.8f));
                    String ttsCallTitle = "";
                    if (callId > -1) {
                        CallController callController = CallController.forCall(callId);
                        if (callController != null) {
                            ContactInfo callInfo = callController.getContactInfo(context);

                            if (callInfo != null) {
                                // An empty name falls back to the number. The Unknown and
                                // Voicemail placeholders have names, so their labels are what gets
                                // spoken.
                                if (callInfo.name.isEmpty()) {
                                    ttsCallTitle = callInfo.getPhoneNumber();
                                } else {
                                    ttsCallTitle = callInfo.name;
                                    if (ttsCallTitle == null)
                                        ttsCallTitle = "";
                                }
                            }
                            // An empty title leaves nothing to say, so speak is skipped.
                            if ((ttsCallTitle != null) && (ttsCallTitle.length() > 0)) {
                                ttsCallTitle = context.getResources().getString(R.string.tts_calltospeakname, ttsCallTitle);
                                Log.d("it.beltanex.LOG", "Text To Speach: " + ttsCallTitle);
                                tts.speak(ttsCallTitle, TextToSpeech.QUEUE_FLUSH, null);
                            }
                        }
                    }
                }
            }
        });
    }
}
