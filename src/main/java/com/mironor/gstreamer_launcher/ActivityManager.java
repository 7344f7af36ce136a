/*
 * One static instance, built when the class loads, holds the list; it grows only through
 * addActivity and shrinks only through removeActivity.
 */
package com.mironor.gstreamer_launcher;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The app's own registry of its live activities, one instance for the process. ParentActivity adds
 * each activity as it is created; the exit dialog of StreamHome finishes them all from this list.
 */
public class ActivityManager {

	private static ActivityManager instance = new ActivityManager();
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		return instance;
	}
	/**
	 * The list itself, not a copy, so that removeActivity shrinks what the caller holds.
	 */
	public ArrayList<Activity> getActivityList() {
		return activityList;
	}
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	public void removeActivity(Activity activity) {
		// remove(Object) drops only the first entry equal to the argument and does nothing when it
		// is absent.
		activityList.remove(activity);
	}
}
