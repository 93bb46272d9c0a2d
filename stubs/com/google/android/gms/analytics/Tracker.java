/*
 * Stand-in for the called part of Google Analytics, which no registry here serves: it logs the
 * screen name and each hit it is sent, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
		Log.i("Tracker", "screen name: " + screenName);
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", "hit for " + screenName + ": " + hit);
	}
}
