/*
 * Runs the framework's onCreate first, then appends this activity to the shared ActivityManager
 * list; nothing here takes it out again.
 */
package com.mironor.gstreamer_launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * Every activity of the app extends this, so that it is in the ActivityManager list that the exit
 * dialog of StreamHome finishes.
 */
public class ParentActivity extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}
}
