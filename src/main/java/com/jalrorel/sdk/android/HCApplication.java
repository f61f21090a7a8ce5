/*
 * The launcher activity, a Marmalade LoaderActivity, passes each lifecycle event to a
 * MainActivityEventListener and then to the listeners in a static list. Each event copies the list
 * under its lock and calls the listeners outside it. A listener added during a callback therefore
 * causes no ConcurrentModificationException and gets events from the next one on. Start, resume,
 * focus, new-intent and result events reach listeners after super. Stop and destroy reach them
 * before super.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity. It hands every activity event to MainActivityEventListener and then to
 * the listeners added with addListener. Listeners are added while MainActivityEventListener's
 * onCreate runs, and it has already called their onCreate, so onCreate goes to it alone.
 */
public class HCApplication extends LoaderActivity {
	/**
	 * Set in onCreate to the newest activity. Strings.readFile uses it to open assets.
	 */
	private static HCApplication instance;
	/**
	 * Static, so it outlives one activity. onCreate clears it so that a recreated activity does
	 * not keep the earlier one's listeners twice.
	 */
	private static final List<IActivityEventListener> listeners = new ArrayList<IActivityEventListener>();

	private MainActivityEventListener mainListener;

	public static Activity getInstance() {
		return instance;
	}

	public static void addListener(IActivityEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * A snapshot: the main listener first, then the added ones in the order they were added.
	 */
	private static List<IActivityEventListener> allListeners(IActivityEventListener first) {
		List<IActivityEventListener> all = new ArrayList<IActivityEventListener>();
		all.add(first);
		synchronized (listeners) {
			all.addAll(listeners);
		}
		return all;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		synchronized (listeners) {
			// Cleared before mainListener.onCreate runs, because that call adds the listeners.
			listeners.clear();
		}
		mainListener = new MainActivityEventListener();
		mainListener.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		for (IActivityEventListener listener : allListeners(mainListener)) listener.onDestroy();
		super.onDestroy();
	}
}
