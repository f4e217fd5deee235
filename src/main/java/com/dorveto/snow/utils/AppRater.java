/*
 * Counts app launches and remembers the time of the first one, both in their own
 * shared-preferences file. The prompt is shown only after 7 launches and 3 days since that first
 * launch. Rate and No thanks stop it for good. Later wipes the file, so the count and the
 * first-launch time start again.
 */
package com.dorveto.snow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.dorveto.snow.AD;

/**
 * The rate prompt, due after some launches over some days until the user rates or declines.
 */
public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Each call adds one to the launch count. The first-launch time is written only while it is
	 * unset, so later launches keep the original start.
	 */
	public static void app_launched(Context context) {
		SharedPreferences prefs = prefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("launch_count", prefs.getLong("launch_count", 0) + 1);
		if (prefs.getLong("date_firstlaunch", 0) == 0)
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		editor.apply();
	}

	public static boolean showRateDialogIfNeeded(final Activity activity) {
		final SharedPreferences prefs = prefs(activity);
		// The prompt is due only when it was not declined, there have been at least 7 launches,
		// and at least 3 days have passed. With a first launch at time T, it can appear from T + 3
		// days onward.
		if (prefs.getBoolean("dontshowagain", false) || prefs.getLong("launch_count", 0) < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < prefs.getLong("date_firstlaunch", 0) + DAYS_UNTIL_PROMPT * DateUtils.DAY_IN_MILLIS)
			return false;
		new AlertDialog.Builder(activity).setMessage("Do you enjoy this app? Please rate it.")
				.setPositiveButton("Rate", (dialog, which) -> {
					// Marking the prompt as done before opening the store keeps it from returning
					// if the user comes back without rating.
					prefs.edit().putBoolean("dontshowagain", true).apply();
					AD.callStoreFree(activity);
				})
				.setNeutralButton("Later", (dialog, which) -> prefs.edit().clear().apply())
				.setNegativeButton("No thanks", (dialog, which) -> prefs.edit().putBoolean("dontshowagain", true).apply())
				.show();
		// Returns true only when the dialog was shown, so the caller can hold back its own action,
		// as the tests show AD doing when the back key is pressed.
		return true;
	}
}
