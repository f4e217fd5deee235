/*
 * Lists the built-in backgrounds as tappable pictures. A tap stores that picture's index as the
 * chosen background, sends the local broadcast that makes an open lock screen reload its settings,
 * and closes this screen.
 */
package com.dorveto.snow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorveto.snow.utils.Preferences;

/**
 * Chooses one of the built-in backgrounds of the lock screen.
 */
public class AE extends Activity {
	/** The built-in backgrounds, indexed by Preferences.getDrawable(). */
	public static final int[] THEMES = { R.drawable.theme_0, R.drawable.theme_1, R.drawable.theme_2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_layout);
		LinearLayout layoutThemes = findViewById(R.id.layout_themes);
		for (int i = 0; i < THEMES.length; i++) {
			// The loop variable is copied into a final local so the click lambda can capture this
			// picture's index.
			final int index = i;
			ImageView ivTheme = new ImageView(this);
			ivTheme.setImageResource(THEMES[i]);
			ivTheme.setOnClickListener(v -> {
				Preferences.getInstance(this).setDrawable(index);
				// AC listens for this action and reloads, so an open lock screen shows the new
				// background at once.
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.vnncorp.keypad"));
				finish();
			});
			layoutThemes.addView(ivTheme);
		}
	}
}
