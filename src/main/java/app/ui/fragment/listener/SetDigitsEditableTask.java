/*
 * Runnable that tells a DialpadFragment's dialpad view whether its digits can be edited, using the
 * flag fixed at construction.
 */
package app.ui.fragment.listener;

import it.beltanex.simblocker.callmanager.ui.fragment.DialpadFragment;

public class SetDigitsEditableTask implements Runnable {
  public final boolean editable;
  public final DialpadFragment fragment;

  public SetDigitsEditableTask(DialpadFragment fragment, boolean editable) {
    this.fragment = fragment;
    this.editable = editable;
  }

  @Override
  public void run() {
    this.fragment.mDialpadView.setDigitsCanBeEdited(editable);
  }
}
