/*
 * Implements every IActivityEventListener method as empty, so a listener class overrides only the
 * events it needs. HCApplication can then call each event on every listener.
 */
package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/** A listener that ignores every event; subclasses override the ones they need. */
public abstract class AbstractActivityEventListener implements IActivityEventListener {
	public AbstractActivityEventListener() {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
