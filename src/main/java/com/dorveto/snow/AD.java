/*
 * Settings screen that reads switch states from Preferences, shows each one as a switch_on or
 * switch_off background, and writes changes back when the user taps it. onCreate looks up the
 * views in initUI, starts the banner and interstitial ad loads, and then sends every control to
 * the single onClick dispatcher through initControl. Several toggles and the gallery pick tell
 * other components about changes through local broadcasts with fixed action strings rather than
 * direct calls. The enable_lockscreen switch shows whether service EB is running, checked again in
 * each onStart, instead of a stored flag. The static thiz field exposes the most recently created
 * instance to other code.
 */
package com.dorveto.snow;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.dorveto.snow.service.EB;
import com.dorveto.snow.utils.AppRater;
import com.dorveto.snow.utils.MaterialDialog;
import com.dorveto.snow.utils.Preferences;

/**
 * Implements View.OnClickListener so that one onClick method handles every control registered in
 * initControl.
 */
public class AD extends Activity implements View.OnClickListener {
	private Preferences mPref;
	private ImageButton btnBack;
	private ImageView btnLockSnow, ivEnableSlideToUnlock, ivLockSound, ivEnableLockVibration;
	private Button btnMoreApp, btnChangePasscode, btnTheme, btnThemeGallery, btnRate, btnSaveTip,
			btnSystemLockScreen;
	private EditText edtUnlockTip;
	private Dialog mDialog;
	private MaterialDialog mMaterialDialog;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	/**
	 * Assigned in onCreate; getAppResources and getInstance depend on onCreate having run at least
	 * once before they are called.
	 */
	public static AD thiz;

	/**
	 * Reads resources through the static instance, so it gives a result only after some AD has
	 * passed through onCreate.
	 */
	public static Resources getAppResources() {
		return thiz.getResources();
	}

	public static AD getInstance() {
		return thiz;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		thiz = this;
		AppRater.app_launched(this);
		initUI();

		AdRequest mAdRequest = new AdRequest.Builder().build();
		mAdView.loadAd(mAdRequest);
		// The listener makes the banner visible only once onAdLoaded fires, so the view is
		// revealed only after an ad has actually arrived.
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}
		});
		
		// The interstitial is loaded once here. The toggle handlers show it only when isLoaded is
		// true, so a tap before loading finishes shows no ad.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest mFullAdRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(mFullAdRequest);
		
		// Listeners are attached after initUI because the fields they use are only filled by its
		// findViewById calls.
		initControl();

		// analytics
		AB application = (AB) getApplication();				
		// The cast requires the running application object to be an AB; if it is not, the cast
		// throws ClassCastException.
		application.sendScreenView("KeyPad Pro Setting");
	}
	

	/**
	 * Looks up every view, then sets the sound, vibration and snow switch images from their stored
	 * values. The enable_lockscreen image is set in onStart instead, from the running-service
	 * check.
	 */
	private void initUI() {
		btnMoreApp = findViewById(R.id.btn_download);
		btnLockSnow = findViewById(R.id.lock_snow);
		btnSaveTip = findViewById(R.id.btn_save_unlock_tip);
		edtUnlockTip = findViewById(R.id.edittext_unlocktips);
		btnBack = findViewById(R.id.btn_back);
		btnChangePasscode = findViewById(R.id.btn_change_passcode);
		mPref = Preferences.getInstance(this);
		ivEnableSlideToUnlock = findViewById(R.id.enable_lockscreen);
		ivLockSound = findViewById(R.id.lock_sound);
		ivEnableLockVibration = findViewById(R.id.lock_vibration);
		btnTheme = findViewById(R.id.btnTheme);
		btnThemeGallery = findViewById(R.id.btnTheme_gallery);
		btnRate = findViewById(R.id.rate_app);
		btnSystemLockScreen = findViewById(R.id.btn_system_lockscreen);
		mAdView = findViewById(R.id.adView1);
		if (mPref.getTurnOnSound())
			ivLockSound.setBackgroundResource(R.drawable.switch_on);
		else
			ivLockSound.setBackgroundResource(R.drawable.switch_off);
		if (mPref.getTurnOnVibration())
			ivEnableLockVibration.setBackgroundResource(R.drawable.switch_on);
		else
			ivEnableLockVibration.setBackgroundResource(R.drawable.switch_off);
		if (mPref.getTurnOnSnow())
			btnLockSnow.setBackgroundResource(R.drawable.switch_on);
		else
			btnLockSnow.setBackgroundResource(R.drawable.switch_off);
		edtUnlockTip.setText("" + mPref.getUnlockTip());

		// create passcode
		if (Preferences.getInstance(this).getPassword().equals("")) {
			Intent service = new Intent(this, EB.class);
			startService(service);
			showDialogCreatePass();
		}
	}

	private void initControl() {
		btnRate.setOnClickListener(this);
		btnTheme.setOnClickListener(this);
		btnThemeGallery.setOnClickListener(this);
		ivEnableSlideToUnlock.setOnClickListener(this);
		ivLockSound.setOnClickListener(this);
		btnChangePasscode.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		ivEnableLockVibration.setOnClickListener(this);
		btnSaveTip.setOnClickListener(this);
		btnSystemLockScreen.setOnClickListener(this);
		btnLockSnow.setOnClickListener(this);
		btnMoreApp.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id. Each switch case reads the current preference, flips it
	 * and sets the matching image, so the picture and the stored value stay in step.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.enable_lockscreen: {
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			Intent service = new Intent(this, EB.class);
			// The current state comes from the live service list, not from a preference. If EB is
			// running, the image goes to switch_off and the service is stopped; otherwise it is
			// started.
			if (checkMyServiceRunningOrNot()) {
				ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_off);
				stopService(service);
			} else {
				ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_on);
				startService(service);
			}
		}
			break;// enable turn on/turn off lock screen
		case R.id.lock_sound:
			// turn on or off sound
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			// Example: with sound stored as true, the switch shows switch_on. One tap sets
			// switch_off and stores false, and the next tap reverses both.
			if (mPref.getTurnOnSound()) {
				ivLockSound.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnSound(false);
			} else {
				ivLockSound.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnSound(true);
			}
			break;
		case R.id.lock_vibration:
			// turn on or off vibration
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			if (mPref.getTurnOnVibration()) {
				ivEnableLockVibration.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnVibration(false);
			} else {
				ivEnableLockVibration.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnVibration(true);
			}
			break;
		case R.id.lock_snow:
			// turn on or off animation snow
			if (mPref.getTurnOnSnow()) {
				btnLockSnow.setBackgroundResource(R.drawable.switch_off);
				mPref.setTurnOnSnow(false);
				Intent iteOffSnow = new Intent("com.dorveto.snow.changesnowoff");
				LocalBroadcastManager.getInstance(this).sendBroadcast(iteOffSnow);
			} else {
				btnLockSnow.setBackgroundResource(R.drawable.switch_on);
				mPref.setTurnOnSnow(true);
				Intent iteOnSnow = new Intent("com.dorveto.snow.changesnowon");
				LocalBroadcastManager.getInstance(this).sendBroadcast(iteOnSnow);
			}
			// In this case the interstitial is shown after the toggle and its broadcast, not
			// before them as in the other switches.
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			break;
		case R.id.btn_save_unlock_tip:
			// save unlock tips on edit
			String tip = edtUnlockTip.getText().toString();
			// An empty tip is ignored: nothing is saved, no broadcast is sent and no dialog
			// appears.
			if (!tip.equals("")) {
				mPref.setUnlockTip(tip);
				/**
				 * Notify listeners that the tip has changed
				 */
				Intent changTip = new Intent("com.vnncorp.changetip");
				LocalBroadcastManager.getInstance(this).sendBroadcast(changTip);
				// By the time the OK handler runs, mDialog holds the alert from builder.create(),
				// so the handler dismisses that alert.
				mDialog = new Dialog(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("");
				builder.setMessage("Change Tips Successful");
				builder.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialog.dismiss();

					}
				});
				mDialog = builder.create();
				mDialog.show();
			}
			break;
		case R.id.btn_system_lockscreen:
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			Intent settingIntent = new Intent("android.app.action.SET_NEW_PASSWORD");
			startActivity(settingIntent);
			break;
		case R.id.btnTheme:
			Intent themeIntent = new Intent(this, AE.class);
			startActivity(themeIntent);
			break;
		case R.id.btnTheme_gallery:
			// The chooser's result comes back to onActivityResult with request code
			// SELECT_PICTURE.
			startActivityForResult(Intent.createChooser(
					new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"),
					SELECT_PICTURE);
			break;
		case R.id.btn_change_passcode:
			Intent changePasscodeIntent = new Intent(this, AA.class);
			startActivity(changePasscodeIntent);
			break;
		case R.id.btn_download:
			showDialogMoreApp();
			break;
		case R.id.rate_app:
			actionRate();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		// findViewById returns null when the layout has no adView1, which is why pause, resume and
		// destroy check the field first.
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mAdView != null) {
			mAdView.resume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Refreshes the enable_lockscreen image each time the screen becomes visible, so returning
	 * here shows the service's current state rather than the state from onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (checkMyServiceRunningOrNot())
			ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_on);
		else
			ivEnableSlideToUnlock.setBackgroundResource(R.drawable.switch_off);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Yes sends the local newpasscode broadcast and No does nothing. The dialog is not kept in a
	 * field, so it cannot be dismissed from code.
	 */
	private void showDialogCreatePass() {
		new AlertDialog.Builder(this).setTitle("Create Passcode").setMessage("Do you want to create your password now?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("Jordan Vale", "send local broadcast in dialog");
						LocalBroadcastManager.getInstance(AD.this).sendBroadcast(new Intent("com.vnncorp.newpasscode"));
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).create().show();
	}

	/**
	 * Tries the market: URI first, then the web store address. Because MyStartActivity returns
	 * false instead of throwing, the toast appears only when neither intent can be handled.
	 */
	public void actionRate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.dorveto.snow"));
		if (!MyStartActivity(intent)) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dorveto.snow"));
			if (!MyStartActivity(intent)) {
				Toast.makeText(getApplicationContext(), "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true after a successful startActivity and false only for ActivityNotFoundException;
	 * any other exception still propagates to the caller.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Request code that ties the gallery chooser to its handling in onActivityResult.
	 */
	private static final int SELECT_PICTURE = 1;
	private String selectedImagePath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result carrying SELECT_PICTURE is used, so a cancelled pick leaves the
		// preferences untouched.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				selectedImagePath = getPath(selectedImageUri);
				if (selectedImagePath == null)
					return;
				// The path and the drawable value of -1 are both stored before the broadcast, so
				// receivers that read Preferences when it arrives see both updates.
				Preferences.getInstance(this).setImageUri(selectedImagePath);
				Preferences.getInstance(this).setDrawable(-1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.vnncorp.keypad"));
			}
		}
	}

	/**
	 * This returns the DATA column of the first row for the given image URI, or null when there is
	 * none. managedQuery ties the cursor's lifecycle to this activity.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// A missing DATA column gives index -1, and an empty cursor fails moveToFirst. Either case
		// returns null, which makes onActivityResult return without saving.
		if (column_index < 0 || !cursor.moveToFirst())
			return null;
		return cursor.getString(column_index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When AppRater shows its rate dialog, the back key is consumed and the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppRater.showRateDialogIfNeeded(this))
				return true;
		}

		// Keys other than back, and back when no rate dialog is shown, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static form usable from any Activity. It opens this app's store page and does nothing when
	 * no activity can handle the market: URI.
	 */
	public static void callStoreFree(Activity act) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.dorveto.snow"));
			act.startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
		}
	}

	/**
	 * Passes Integer.MAX_VALUE as the limit so that no running service is cut off, and matches EB
	 * by its fully qualified class name. On newer Android versions, getRunningServices returns
	 * only the caller's own services, which still includes EB from this package.
	 */
	private boolean checkMyServiceRunningOrNot() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (EB.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a new MaterialDialog on each call and stores it in mMaterialDialog. Each of the six
	 * rows dismisses the dialog first and then opens the store page for a fixed package id.
	 */
	private void showDialogMoreApp() {
		mMaterialDialog = new MaterialDialog(this);
		View view = getLayoutInflater().inflate(R.layout.custom_dialog_moreapp, null, false);
		LinearLayout layoutScreenLock = view.findViewById(R.id.layout_app_lockscreen);
		LinearLayout layoutAppLocker = view.findViewById(R.id.layout_app_lockapp);
		LinearLayout layoutShareWifi = view.findViewById(R.id.layout_app_sharewifi);
		LinearLayout layoutSleepTimer = view.findViewById(R.id.layout_app_sleeptimer);
		LinearLayout layoutAcceptCall = view.findViewById(R.id.layout_app_autoaccept);
		LinearLayout layoutCamera = view.findViewById(R.id.layout_app_camera);
		// Each listener reads the mMaterialDialog field at click time, so it dismisses whichever
		// dialog the field holds then.
		layoutScreenLock.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.samplestudio.zipperlockscreen");
			}
		});
		
		layoutCamera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.samplestudio.bcamera");
			}
		});
		
		layoutAcceptCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.vnncorp.autoaccept");
			}
		});
		
		layoutAppLocker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.samplestudio.lockappmanager");
			}
		});
		layoutShareWifi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.samplestudio.sharewififree");
			}
		});
		layoutSleepTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMaterialDialog.dismiss();
				callStoreFree("com.samplestudio.musicsleeptimer");
			}
		});
		// The inflated view is set before show, so the dialog opens with the six rows already in
		// place.
		mMaterialDialog.setView(view);
		mMaterialDialog.show();
	}
	
	/**
	 * Instance form that takes any package id. As in the static version, a missing store app is
	 * caught and nothing is shown to the user.
	 */
	private void callStoreFree(String mPackage) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + mPackage));
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException anfe) {
		}
	}
}
