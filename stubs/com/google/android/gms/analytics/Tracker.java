// Stand-in for Google Analytics: it sends nothing and logs each hit.
package com.google.android.gms.analytics;

import android.util.Log;
import java.util.Map;

public class Tracker {
	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", mScreenName + " " + hit);
	}
}
