package com.km.emojifacemaker;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application; every screen sends its screen views through the one tracker it holds.
 */
public class ApplicationController extends Application {

	private Tracker mTracker;

	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			mTracker = new Tracker();
		}
		return mTracker;
	}
}
