/*
 * Opens activities from two broadcasts through one receiver. The receiver is registered with the
 * system and with LocalBroadcastManager in onCreate and removed from both in onDestroy. onBind
 * returns null, so the service can only be started, not bound.
 */
package com.dorveto.snow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dorveto.snow.AA;
import com.dorveto.snow.AC;

/**
 * While it runs, the screen turning off opens the lock screen AC; AD's Create Passcode opens AA.
 */
public class EB extends Service {
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any action other than screen-off, here only com.vnncorp.newpasscode, opens AA.
			Class<?> screen = Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) ? AC.class : AA.class;
			// A service has no task of its own, so the start needs FLAG_ACTIVITY_NEW_TASK.
			startActivity(new Intent(EB.this, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter("com.vnncorp.newpasscode"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
