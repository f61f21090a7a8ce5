package com.jalrorel.sdk.android;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the events of the game's activity. HCApplication hands each event to the listeners
 * that were added with HCApplication.addListener.
 */
public interface IActivityEventListener {
	void onCreate(Bundle savedInstanceState);
	void onStart();
	void onResume();
	void onWindowFocusChanged(boolean hasFocus);
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onStop();
	void onDestroy();
}
