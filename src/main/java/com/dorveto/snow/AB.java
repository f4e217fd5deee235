/*
 * Each call builds a fresh tracker from GoogleAnalytics, names the screen and sends one
 * screen-view hit.
 */
package com.dorveto.snow;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AB extends Application {
	public void sendScreenView(String screenName) {
		Tracker tracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
