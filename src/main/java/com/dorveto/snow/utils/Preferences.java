/*
 * Wraps the "settings" shared-preferences file with a typed getter and setter for each lock-screen
 * option. getInstance builds a new wrapper on every call. Setters use apply, so a new value can be
 * read back at once while the disk write happens in the background. The defaults are an empty
 * passcode, sound, vibration and snow on, an empty tip, theme 0 and no image path.
 */
package com.dorveto.snow.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private final SharedPreferences mPrefs;

	private Preferences(Context context) {
		mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * A new wrapper on each call shares no state of its own; every copy reads the same underlying
	 * file.
	 */
	public static Preferences getInstance(Context context) {
		return new Preferences(context);
	}

	/**
	 * An empty string means no passcode is set. AA hides the current-passcode field in that case.
	 */
	public String getPassword() {
		return mPrefs.getString("password", "");
	}

	public void setPassword(String password) {
		mPrefs.edit().putString("password", password).apply();
	}

	public boolean getTurnOnSound() {
		return mPrefs.getBoolean("sound", true);
	}

	public void setTurnOnSound(boolean on) {
		mPrefs.edit().putBoolean("sound", on).apply();
	}

	public boolean getTurnOnVibration() {
		return mPrefs.getBoolean("vibration", true);
	}

	public void setTurnOnVibration(boolean on) {
		mPrefs.edit().putBoolean("vibration", on).apply();
	}

	public boolean getTurnOnSnow() {
		return mPrefs.getBoolean("snow", true);
	}

	public void setTurnOnSnow(boolean on) {
		mPrefs.edit().putBoolean("snow", on).apply();
	}

	public String getUnlockTip() {
		return mPrefs.getString("unlock_tip", "");
	}

	public void setUnlockTip(String tip) {
		mPrefs.edit().putString("unlock_tip", tip).apply();
	}

	/** The index of the theme picture in AE.THEMES, or -1 for the picture at getImageUri(). */
	public int getDrawable() {
		return mPrefs.getInt("drawable", 0);
	}

	public void setDrawable(int index) {
		mPrefs.edit().putInt("drawable", index).apply();
	}

	public String getImageUri() {
		// Null means no picture has been chosen.
		return mPrefs.getString("image_uri", null);
	}

	public void setImageUri(String path) {
		mPrefs.edit().putString("image_uri", path).apply();
	}
}
