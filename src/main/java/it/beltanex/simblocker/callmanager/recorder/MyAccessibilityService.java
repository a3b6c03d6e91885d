/*
 * Accessibility service whose connect, create, event and interrupt callbacks are all empty
 * overrides, so it receives accessibility events but acts on none.
 */
package it.beltanex.simblocker.callmanager.recorder;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class MyAccessibilityService extends AccessibilityService {
	@Override
	public void onServiceConnected() {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

	}

	@Override
	public void onInterrupt() {

	}
}
