/*
 * Runnable that shows or hides the voicemail button on a DialpadFragment's dialpad view, according
 * to the flag fixed at construction.
 */
package app.ui.fragment.listener;

import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;

public class SetVoicemailButtonTask implements Runnable {
  public final boolean showVoicemail;
  public final DialpadFragment fragment;

  public SetVoicemailButtonTask(DialpadFragment dialpadFragment, boolean showVoicemail) {
    this.fragment = dialpadFragment;
    this.showVoicemail = showVoicemail;
  }

  @Override
  public void run() {
    this.fragment.mDialpadView.setShowVoicemailButton(this.showVoicemail);
  }
}
