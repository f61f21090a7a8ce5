package com.jalrorel.sdk.android;

import android.os.Bundle;

/** Listener of a demo build; the app config names the demo's apk in DMVER2. */
public class DemoListener extends AbstractActivityEventListener {
	private final String apkName;

	public DemoListener(String apkName) {
		this.apkName = apkName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("[HCSDK] demo build of " + apkName);
	}
}
