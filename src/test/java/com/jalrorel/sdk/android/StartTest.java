package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

import games.my.mrgs.LibraryTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Each callback that is passed on is stored as a short string. onPause is not overridden, so a
	 * pause never shows up in the list.
	 */
	static class Recorder extends AbstractActivityEventListener {
		final List<String> events = new ArrayList<String>();
		@Override public void onCreate(android.os.Bundle b) { events.add("create"); }
		@Override public void onStart() { events.add("start"); }
		@Override public void onResume() { events.add("resume"); }
		@Override public void onWindowFocusChanged(boolean f) { events.add("focus " + f); }
		@Override public void onNewIntent(Intent i) { events.add("intent"); }
		@Override public void onActivityResult(int r, int c, Intent d) { events.add("result " + r); }
		@Override public void onStop() { events.add("stop"); }
		@Override public void onDestroy() { events.add("destroy"); }
	}

	@Before
	public void setUp() {
		LibraryTestSupport.gameStandIn();
	}

	@Test
	public void launcherStartsMainListenerAndHandsEventsToListeners() {
		ActivityController<HCApplication> controller = Robolectric.buildActivity(HCApplication.class).create();
		HCApplication activity = controller.get();
		assertSame(activity, HCApplication.getInstance());
		assertSame(activity, LoaderActivity.m_Activity);

		Recorder recorder = new Recorder();
		// The listener is added after create(), so the expected list has no "create".
		HCApplication.addListener(recorder);
		controller.start().resume().visible().windowFocusChanged(true);
		controller.newIntent(new Intent("x"));
		// The controller has no step for an activity result, so the callback is called directly.
		// The request code 7 becomes "result 7".
		activity.onActivityResult(7, 0, null);
		controller.pause().stop().destroy();

		// The order is checked exactly, so a callback passed on twice or out of order fails the
		// test.
		assertEquals(List.of("start", "resume", "focus true", "intent", "result 7", "stop", "destroy"), recorder.events);
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Only these three bits must be set. Masking allows other visibility flags to be set as
		// well.
		assertTrue("immersive flags " + flags, (flags & immersive) == immersive);
	}

	@Test
	public void newActivityDropsTheListenersOfTheLastOne() {
		Recorder recorder = new Recorder();
		HCApplication.addListener(recorder);
		// create() on the new activity clears the recorder added just before it, so not even
		// "create" reaches it.
		Robolectric.buildActivity(HCApplication.class).create().start();
		assertEquals(List.of(), recorder.events);
	}
}
