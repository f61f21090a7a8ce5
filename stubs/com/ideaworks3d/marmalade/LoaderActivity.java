// Stand-in for the native engine's loader activity (the engine is the host program and is not
// part of this project): an Activity that publishes itself in m_Activity before any listener runs.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
	public static LoaderActivity m_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_Activity = this;
		super.onCreate(savedInstanceState);
	}
}
