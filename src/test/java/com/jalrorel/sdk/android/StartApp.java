package com.jalrorel.sdk.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start in its host (README: mvn -q test -Dtest=StartApp): the launcher activity
 * through its life, as the engine's loader would run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		System.out.println("== launcher activity: create, start, resume, focus");
		ActivityController<HCApplication> app = Robolectric.buildActivity(HCApplication.class).create().start().resume().visible().windowFocusChanged(true);
		System.out.println("== decor view flags: 0x" + Integer.toHexString(app.get().getWindow().getDecorView().getSystemUiVisibility()));
		System.out.println("== stop, destroy");
		app.pause().stop().destroy();
	}
}
