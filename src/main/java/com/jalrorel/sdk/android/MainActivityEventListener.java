/*
 * Acts as the main activity's lifecycle listener. On creation it loads a config file through
 * Strings and reads properties that decide three things: a demo listener, an optional listener
 * class named in the config, and whether the system bars are hidden. Extra listener classes are
 * looked up by fixed names with reflection and registered with HCApplication, and every reflective
 * failure is caught and printed, so a missing class never ends the callback. Most later callbacks
 * pass the event to a fresh instance of a named class, and onResume and focus gain apply the
 * hidden system UI again.
 */
package com.jalrorel.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class MainActivityEventListener extends AbstractActivityEventListener {
	/**
	 * Encoded config file name; Strings.utfBytes2String turns it into the String that
	 * Strings.readFile receives.
	 */
	private final static byte[] MIDLET_APP_CONFIG = {0, 6, 47, 100, 110, 97, 99, 104};

	/**
	 * Filled from property DMVER2. When it is non-empty, onCreate registers a DemoListener built
	 * from it.
	 */
	private String demoApkName = null;
	/**
	 * Overwritten from HIDENAV in initAppConfig and read by checkSystemUIState.
	 */
	private boolean hideSystemUI = true;

	private final void initAppConfig(final Bundle savedInstanceState) {
		try {
			Strings.reset();
			// UTF read mode stays off only while the config is read. The last line of this method
			// switches it back on, even if the read failed.
			Strings.setUTFReadMode( false );
			Strings.readFile(Strings.utfBytes2String(MIDLET_APP_CONFIG, true),null,null,null);
		} catch (Exception e) {
			System.out.println("no "+MIDLET_APP_CONFIG);
		}

		try {
			demoApkName = Strings.getProperty("DMVER2");

			// custom AEL
			try {
				// AUTOAEL names a listener class. It is built with its no-argument constructor,
				// given onCreate with the same saved state, then registered. A wrong name, no
				// usable constructor or a class that does not implement IActivityEventListener
				// lands in the Throwable handler.
				String elName = Strings.getProperty("AUTOAEL");

				if (elName != null && elName.length() > 0) {
					Class<?> listenerClass = Class.forName(elName);
					if (listenerClass != null) {
						IActivityEventListener aelToUse = (IActivityEventListener) listenerClass.newInstance();
						aelToUse.onCreate(savedInstanceState);
						HCApplication.addListener(aelToUse);
					}
				}

			} catch (Throwable e) {
				System.out.println("MainActivityEventListener: AUTOAEL error");
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		hideSystemUI = Strings.getProperty("HIDENAV", true);
		Strings.setUTFReadMode( true );
	}

	private final void fixAsyncTask() {
	}

	private final void checkSystemUIState() {
		if (hideSystemUI) {
			//hide SystemUI, for example nav bar or status bar
			try {
				final Activity parentActivity = HCApplication.getInstance();
				View decorView = parentActivity .getWindow().getDecorView();
				// IMMERSIVE_STICKY lets a swipe show the bars only briefly. These flags are set
				// again on resume and on focus gain.
				decorView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // lay out as if nav bar hidden
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // lay out as if status bar hidden
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // keep bars hidden, show them only transiently
						);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}


	public void onCreate(Bundle savedInstanceState) {
		System.out.println("[HCSDK] Activity - onCreate("+savedInstanceState+")");

		// initAppConfig must run before the next lines, because it sets hideSystemUI and
		// demoApkName, which they read.
		fixAsyncTask();
		initAppConfig(savedInstanceState);
		checkSystemUIState();

		if (demoApkName != null && demoApkName.length()>0) {
			DemoListener demoAEL = new DemoListener(demoApkName);
			// The demo listener is created with null rather than the saved state.
			demoAEL.onCreate(null);
			HCApplication.addListener(demoAEL);
		}

// GooglePlay AEL
		try {
			// If this class is absent, ClassNotFoundException is caught and only logged.
			Class<?> listenerClass = Class.forName("com.ideaworks3d.marmalade.s3eGooglePlayServices.s3eGooglePlayServicesActivity");
			if (listenerClass != null) {
				IActivityEventListener aelToUse = (IActivityEventListener) listenerClass.newInstance();
				aelToUse.onCreate(savedInstanceState);
				HCApplication.addListener(aelToUse);
			}
		} catch (Throwable e) {
			System.out.println("MainActivityEventListener: s3eGooglePlayServices error");
			e.printStackTrace();
		}

		try {
			// The instance registered here is separate from the instances that the later callbacks
			// create.
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				IActivityEventListener aelToUse = (IActivityEventListener) listenerClass.newInstance();
				aelToUse.onCreate( savedInstanceState );
				HCApplication.addListener(aelToUse);
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onCreate  : s4eVSE error");
			e.printStackTrace();
		}
	}

	public void onDestroy() {
		System.out.println("[HCSDK] Activity - onDestroy()");
	}

	public void onResume() {
		System.out.println("[HCSDK] Activity - onResume()");
		checkSystemUIState();
		try {
			// Each callback makes a new instance with newInstance instead of reusing the one
			// registered in onCreate, and passes it only the event.
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onResume();
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onResume  : Tenjin error");
			e.printStackTrace();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println("[HCSDK] Activity - onWindowFocusChanged("+hasFocus+")");
		// The flags are applied again only when focus is gained, not when it is lost.
		if (hasFocus) checkSystemUIState();

		try {
			// Focus changes go to a different class from the other forwarded callbacks.
			Class<?> listenerClass = Class.forName("com.jalrorel.sdk.s4epausegame.MyActivity");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onWindowFocusChanged(hasFocus);
			}
		} catch (Throwable e) {
			System.out.println("!!! com.jalrorel.sdk.s4epausegame.MyActivity");
			e.printStackTrace();
		}

	}

	public void onNewIntent(final Intent data) {
		try {
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onNewIntent(data);
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onNewIntent  : TapJoy error");
			e.printStackTrace();
		}
	}

	public void onStop() {
		try {
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onStop();
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onStop  : TapJoy error");
			e.printStackTrace();
		}
	}

	public void onStart() {
		try {
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onStart();
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onStart  : TapJoy error");
			e.printStackTrace();
		}
	}

	/**
	 * The request code, result code and intent are passed on unchanged.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			Class<?> listenerClass = Class.forName("com.jalrorel.game.lod.s4eVSE");
			if (listenerClass != null) {
				((IActivityEventListener) listenerClass.newInstance()).onActivityResult(requestCode, resultCode, data);
			}
		} catch (Throwable e) {
			System.out.println("!!! MainActivityEventListener  onActivityResult  : s4eVSE error");
			e.printStackTrace();
		}
	}
}
