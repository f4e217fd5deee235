/*
 * Robolectric tests that drive the activities and the service through their views, then check
 * saved Preferences, started intents and services, dialogs, toasts, logs and shadow state. Small
 * helpers open an activity, click a view and then idle the main looper so posted work runs, type
 * text, and read back text or the resource a background was built from. The tests rely on
 * Robolectric giving each test a new application, so preferences and rate counts start empty.
 */
package com.dorveto.snow;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static com.dorveto.snow.R.drawable.*;
import static com.dorveto.snow.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.*;
import android.widget.TextView;
import com.dorveto.snow.service.EB;
import com.dorveto.snow.utils.*;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

// AppRater's clock is Robolectric's only where AppRater is instrumented.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorveto.snow.utils")
public class AppTest {
	/**
	 * The pref field uses the same "settings" file as the activities, so tests can seed values
	 * before opening a screen and inspect them afterwards.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Preferences pref = Preferences.getInstance(app);

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher activity is taken from the manifest's launch intent, not named directly.
		View screen = Robolectric.buildActivity(Class.forName(name(intent)).asSubclass(Activity.class), intent).setup().get().getWindow().getDecorView();
		idle();
		// Drawing the decor view into a bitmap needs real rendering, which the NATIVE graphics
		// mode provides. The PNG is written under target.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/start.png"));
	}

	private void idle() {
		// Runs the main-looper tasks that are due, so broadcasts, dialog results and posted
		// callbacks finish before the asserts.
		shadowOf(getMainLooper()).idle();
	}

	private <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/**
	 * A saved passcode keeps AD from asking for one when it opens, which
	 * firstRunAsksForPasscodeThroughService shows happens without one.
	 */
	private AD settings() {
		pref.setPassword("1234");
		return open(AD.class);
	}

	private int image(Activity activity, int id) {
		// Reports the drawable resource a background came from, to tell switch_on from switch_off.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * setText fires text watchers straight away, so AC's unlock check runs inside this call.
	 */
	private void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Removes and returns the oldest started-activity intent, or null when none is left, so
	 * repeated calls read the intents in order.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	private String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private void back(Activity activity) {
		// Sends a full down and up pair, because the back action runs on key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void settingsShowSavedSettingsAndSwitchesFlipThem() {
		pref.setTurnOnSound(false);
		pref.setUnlockTip("Hi");
		AD ad = settings();
		assertEquals("Hi", text(ad, edittext_unlocktips));
		// Opening settings is expected to write one Analytics log entry and, by the end, one Ads
		// entry.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("KeyPad Pro Setting"));
		assertEquals(switch_off, image(ad, lock_sound));
		assertEquals(switch_on, image(ad, lock_vibration));
		click(ad, lock_sound);
		click(ad, lock_vibration);
		click(ad, lock_snow);
		assertTrue(pref.getTurnOnSound());
		assertFalse(pref.getTurnOnVibration() || pref.getTurnOnSnow());
		assertEquals(switch_on, image(ad, lock_sound));
		assertEquals(switch_off, image(ad, lock_vibration));
		assertEquals(switch_off, image(ad, lock_snow));
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void lockScreenSwitchFollowsService() {
		AD ad = settings();
		click(ad, enable_lockscreen);
		assertEquals(EB.class.getName(), name(shadowOf(app).getNextStartedService()));
		assertEquals(switch_on, image(ad, enable_lockscreen));
		// The shadow ActivityManager is told EB is running, so the second click is read as turning
		// the lock off. The reopened screen still shows on, because that list is unchanged.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, EB.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
		click(ad, enable_lockscreen);
		assertNotNull(shadowOf(app).getNextStoppedService());
		assertEquals(switch_off, image(ad, enable_lockscreen));
		assertEquals(switch_on, image(settings(), enable_lockscreen));
	}

	@Test
	public void saveTipIgnoresEmptyTip() {
		AD ad = settings();
		click(ad, btn_save_unlock_tip);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		type(ad, edittext_unlocktips, "Snow");
		click(ad, btn_save_unlock_tip);
		assertEquals("Change Tips Successful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void buttonsOpenScreens() {
		AD ad = settings();
		click(ad, btn_system_lockscreen);
		assertEquals("android.app.action.SET_NEW_PASSWORD", started().getAction());
		click(ad, btnTheme);
		assertEquals(AE.class.getName(), name(started()));
		click(ad, btn_change_passcode);
		assertEquals(AA.class.getName(), name(started()));
		click(ad, btn_back);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void galleryPickSavesPicturePath() {
		AC lock = open(AC.class);
		AD ad = settings();
		click(ad, btnTheme_gallery);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A content URI with no row behind it saves no path. A picture inserted into MediaStore
		// resolves to a path under Pictures.
		shadowOf(ad).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
		assertNull(pref.getImageUri());
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DISPLAY_NAME, "snow.png");
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
		shadowOf(ad).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		assertTrue(pref.getImageUri().contains("/Pictures/snow"));
		// The lock screen opened earlier is expected to reload through the broadcast and end with
		// no background drawable.
		assertNull(lock.findViewById(layout_lockscreen).getBackground());
	}

	@Test
	public void moreAppsOpenStore() {
		AD ad = settings();
		for (int row : new int[] { layout_app_lockscreen, layout_app_lockapp, layout_app_sharewifi,
				layout_app_sleeptimer, layout_app_autoaccept, layout_app_camera }) {
			click(ad, btn_download);
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(row).performClick();
			assertFalse(dialog.isShowing());
			assertTrue(started().getDataString().startsWith("market://details?id=com."));
		}
	}

	@Test
	public void rateTriesMarketThenWeb() {
		AD ad = settings();
		// With checkActivities on, starting an intent that nothing resolves fails. The first click
		// can therefore only show a toast; the web link opens once it resolves, and the market
		// link is preferred once both resolve.
		shadowOf(app).checkActivities(true);
		click(ad, rate_app);
		assertNotNull(ShadowToast.getLatestToast());
		for (String uri : new String[] { "https://play.google.com/store/apps/details?id=com.dorveto.snow",
				"market://details?id=com.dorveto.snow" }) {
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), new ResolveInfo());
			click(ad, rate_app);
			assertEquals(uri, started().getDataString());
		}
	}

	private boolean asksOnBack() {
		AD ad = settings();
		back(ad);
		// The settings screen stays open on back only when the rate dialog appears instead.
		return !ad.isFinishing();
	}

	private void due() {
		// Nine launches and nine days both pass the thresholds of 7 launches and 3 days. Advancing
		// the clock affects AppRater because its package is instrumented.
		for (int i = 0; i < 9; i++)
			AppRater.app_launched(app);
		ShadowSystemClock.advanceBy(Duration.ofDays(9));
	}

	private void answerRatePrompt(int button) {
		due();
		assertTrue(asksOnBack());
		answer(button);
	}

	@Test
	public void backKeyAsksForRatingWhenDue() {
		assertFalse(asksOnBack());
		answerRatePrompt(BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dorveto.snow", started().getDataString());
		due();
		// After Rate, the prompt stays off even when it is due again.
		assertFalse(asksOnBack());
	}

	@Test
	public void laterCountsAgainAndNoThanksEnds() {
		answerRatePrompt(BUTTON_NEUTRAL);
		// Later wiped the count, so back closes at once. No thanks then ends the prompt for good.
		assertFalse(asksOnBack());
		answerRatePrompt(BUTTON_NEGATIVE);
		due();
		assertFalse(asksOnBack());
	}

	@Test
	public void firstRunAsksForPasscodeThroughService() {
		// EB must exist before AD opens. With no passcode set, a dialog appears: No starts
		// nothing, and Yes opens AA.
		ServiceController<EB> service = Robolectric.buildService(EB.class).create();
		open(AD.class);
		assertEquals(EB.class.getName(), name(shadowOf(app).getNextStartedService()));
		answer(BUTTON_NEGATIVE);
		assertNull(started());
		open(AD.class);
		answer(BUTTON_POSITIVE);
		assertEquals(AA.class.getName(), name(started()));
		service.destroy();
	}

	@Test
	public void screenOffOpensLockScreenWhileServiceRuns() {
		ServiceController<EB> service = Robolectric.buildService(EB.class).create();
		// The screen-off broadcast opens AC only while EB exists; once EB is destroyed, nothing
		// starts.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertEquals(AC.class.getName(), name(started()));
		service.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertNull(started());
	}

	@Test
	public void lockScreenShowsAndFollowsSettings() {
		pref.setUnlockTip("Hi");
		pref.setDrawable(1);
		AC lock = open(AC.class);
		assertEquals("Hi", text(lock, txt_unlock_tip));
		assertEquals(AE.THEMES[1], image(lock, layout_lockscreen));
		assertEquals(View.VISIBLE, lock.findViewById(snow_view).getVisibility());
		AD ad = settings();
		type(ad, edittext_unlocktips, "Bye");
		click(ad, btn_save_unlock_tip);
		click(ad, lock_snow);
		// Saving the tip and flipping the snow switch in AD reach the open lock screen through
		// local broadcasts.
		assertEquals("Bye", text(lock, txt_unlock_tip));
		assertEquals(View.GONE, lock.findViewById(snow_view).getVisibility());
		click(ad, lock_snow);
		assertEquals(View.VISIBLE, lock.findViewById(snow_view).getVisibility());
		AE theme = open(AE.class);
		((ViewGroup) theme.findViewById(layout_themes)).getChildAt(2).performClick();
		idle();
		assertTrue(theme.isFinishing());
		assertEquals(AE.THEMES[2], image(lock, layout_lockscreen));
	}

	@Test
	public void onlyRightPasscodeUnlocks() {
		pref.setPassword("1234");
		AC lock = open(AC.class);
		// A wrong code as long as the right one is cleared. Vibration is on by default, so the
		// keystroke vibrates.
		type(lock, edittext_passcode, "1235");
		assertEquals("", text(lock, edittext_passcode));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		back(lock);
		assertFalse(lock.isFinishing());
		type(lock, edittext_passcode, "1234");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void passcodeIsMadeAndChangedOnlyWithRightCurrentOne() {
		AA passcode = open(AA.class);
		type(passcode, edittext_new_passcode, "1111");
		click(passcode, btn_save_passcode);
		assertTrue(passcode.isFinishing());
		passcode = open(AA.class);
		type(passcode, edittext_new_passcode, "2222");
		click(passcode, btn_save_passcode);
		assertEquals("Wrong current passcode", ShadowToast.getTextOfLatestToast());
		type(passcode, edittext_old_passcode, "1111");
		// An empty new passcode is refused, so the stored passcode stays 1111 until a non-empty
		// one is saved.
		type(passcode, edittext_new_passcode, "");
		click(passcode, btn_save_passcode);
		assertEquals("1111", pref.getPassword());
		type(passcode, edittext_new_passcode, "2222");
		click(passcode, btn_save_passcode);
		assertEquals("2222", pref.getPassword());
	}
}
