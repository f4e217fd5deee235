/*
 * Shows a full-screen lock that closes only when the typed text equals the saved passcode. It
 * reads the tip, snow switch and background from Preferences at creation, and again whenever a
 * local broadcast with one of four actions arrives, so changes made elsewhere reach an open lock
 * screen. The back key is ignored. Each keystroke plays a click or vibrates when those settings
 * are on. The nested SnowView animates the falling flakes.
 */
package com.dorveto.snow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorveto.snow.utils.Preferences;

/**
 * The lock screen that EB opens when the screen turns off.
 */
public class AC extends Activity implements TextWatcher {
	private Preferences mPref;
	private View layoutLockScreen, snowView;
	private TextView tvUnlockTip;
	/**
	 * Every registered action leads to the same full reload, so one receiver serves the tip, snow
	 * and theme changes alike.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadSettings();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lockscreen_layout);
		mPref = Preferences.getInstance(this);
		layoutLockScreen = findViewById(R.id.layout_lockscreen);
		snowView = findViewById(R.id.snow_view);
		tvUnlockTip = findViewById(R.id.txt_unlock_tip);
		((TextView) findViewById(R.id.edittext_passcode)).addTextChangedListener(this);
		// Settings are loaded before the receiver is registered, so the first frame already shows
		// the saved tip and background.
		loadSettings();
		IntentFilter filter = new IntentFilter("com.vnncorp.changetip");
		filter.addAction("com.dorveto.snow.changesnowon");
		filter.addAction("com.dorveto.snow.changesnowoff");
		filter.addAction("com.vnncorp.keypad");
		// Registration with LocalBroadcastManager means only broadcasts sent through it inside
		// this app reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps the manager from holding and calling a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void loadSettings() {
		tvUnlockTip.setText(mPref.getUnlockTip());
		snowView.setVisibility(mPref.getTurnOnSnow() ? View.VISIBLE : View.GONE);
		// A stored index of -1 means a picture file chosen by the user; any other value indexes
		// AE.THEMES, so it must stay within 0 to THEMES.length - 1.
		if (mPref.getDrawable() == -1)
			layoutLockScreen.setBackground(Drawable.createFromPath(mPref.getImageUri()));
		else
			layoutLockScreen.setBackgroundResource(AE.THEMES[mPref.getDrawable()]);
	}

	/**
	 * Left empty so the back key cannot dismiss the lock screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the text calls this method again with empty text; the length check keeps that
		// call from clicking or vibrating a second time.
		if (s.length() > 0) {
			if (mPref.getTurnOnSound())
				((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1);
			if (mPref.getTurnOnVibration())
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(30);
		}
		// A wrong passcode is cleared once it is as long as the right one.
		if (s.toString().equals(mPref.getPassword()))
			finish();
		else if (s.length() >= mPref.getPassword().length())
			s.clear();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/** A few flakes, each falling in its own column at its own speed. */
	public static class SnowView extends View {
		/**
		 * Vertical offsets of 30 flakes, all starting at 0 and advanced on each frame.
		 */
		private final float[] mFlakes = new float[30];
		private final Paint mPaint = new Paint();

		public SnowView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setColor(Color.WHITE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (int i = 0; i < mFlakes.length; i++) {
				// Each flake falls 2 to 6 pixels per frame (2 + i % 5) and wraps back to the top
				// at the view height; flake 1 falls 3 pixels.
				mFlakes[i] = (mFlakes[i] + 2 + i % 5) % getHeight();
				// Because 17 and 30 share no factor, i * 17 % 30 gives each flake its own column,
				// drawn at the column centre; flake 1 is in column 17. Adding i * 97 staggers the
				// starting heights, and the radius is 3 to 5 pixels.
				canvas.drawCircle(getWidth() * (i * 17 % mFlakes.length + 0.5f) / mFlakes.length, (mFlakes[i] + i * 97) % getHeight(), 3 + i % 3, mPaint);
			}
			// Asks for a redraw after 40 ms, about 25 frames a second, for as long as the view
			// stays attached.
			postInvalidateDelayed(40);
		}
	}
}
