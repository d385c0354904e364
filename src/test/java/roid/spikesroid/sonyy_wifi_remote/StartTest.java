/*
 * Checks MainActivity's start against a local FakeTv: creating the screen loads the saved theme,
 * TV address and default port into the shared appState, resuming checks the TV and shows the
 * connected status, and each menu entry either starts its screen with the theme's "key" extra or
 * shows its dialog. setUp resets the static appState fields an earlier test may have left and
 * marks the feature dialog as seen. The second test checks that a menu item on another screen
 * sends the user back to the main screen's dialog.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: MainActivity opens with the saved settings, shows the TV's status and opens every screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	FakeTv tv;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		// Left over from another test; the start must load the saved (here: default) theme over it
		MainActivity.appState.themeSetting = "1";
		// Cleared so the address asserted later can only come from the saved tvIp preference.
		MainActivity.appState.tvAddress = null;
		MainActivity.appState.tvPort = 0;
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The feature dialog of a first start is FancySettings' job; it would stand in front of the entries' dialogs
		prefs.edit().putString("versionDetection", "1").commit();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	String text(Activity activity, int id) {
		return activity.getResources().getString(id);
	}

	/** Clicks a main-screen entry and returns the screen it started, which must carry the theme's "key". */
	Intent open(MainActivity main, int entry, Class<?> screen, String key) {
		// getNextStartedActivity consumes the intent, so each call checks the next screen started;
		// an entry that starts nothing gives null and the getComponent call fails the test.
		main.findViewById(entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(key, intent.getStringExtra("key"));
		return intent;
	}

	@Test
	public void startShowsTheTvAndOpensEveryEntry() throws Exception {
		prefs.edit().putString("tvIp", "127.0.0.1").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		assertEquals("3", MainActivity.appState.themeSetting);
		assertEquals("127.0.0.1", MainActivity.appState.tvAddress);
		// 80 is what create sets when no port is saved; only after this check is the port pointed
		// at the FakeTv for resume.
		assertEquals(80, MainActivity.appState.tvPort);
		// The TV answers on the stand-in's port; resuming checks it and shows the status
		MainActivity.appState.tvPort = tv.port();
		controller.start().resume().visible();
		TextView status = main.findViewById(R.id.MedButtonSS);
		String connected = text(main, R.string.presentStatus) + "\n127.0.0.1";
		// The status text is set after a background check, so the loop sleeps and drains the main
		// looper until the text matches or 10 s pass; the assertion below then shows the last text
		// on a timeout.
		long deadline = System.currentTimeMillis() + 10000;
		while (!connected.equals(status.getText().toString()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(connected, status.getText().toString());

		Class<?>[] screens = {CustomRemote.class, FavouriteChannels.class, VoiceCmd.class, FancySettings.class};
		int[] entries = {R.id.menuCustomRemote, R.id.menuFavourites, R.id.menuVoice, R.id.menuSettings};
		for (int i = 0; i < screens.length; i++) {
			Intent intent = open(main, entries[i], screens[i], "1");
			// The cast is needed because buildActivity takes a Class of Activity; setup runs
			// create, start and resume, and isFinishing staying false shows the screen accepted
			// the intent and its "key".
			Activity screen = (Activity) Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
			assertFalse(screens[i].getSimpleName(), screen.isFinishing());
		}
		// ShareMedia reads no "key"
		Intent media = open(main, R.id.menuMedia, ShareMedia.class, null);
		assertFalse(Robolectric.buildActivity(ShareMedia.class, media).setup().get().isFinishing());

		main.findViewById(R.id.menuFindTv).performClick();
		AlertDialog findTv = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(findTv.isShowing());
		assertEquals(text(main, R.string.findTVTitleS), shadowOf(findTv).getTitle().toString());

		main.findViewById(R.id.menuSleepTimer).performClick();
		AlertDialog sleep = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sleep.isShowing());
		assertEquals(text(main, R.string.mainSleepTimer), shadowOf(sleep).getTitle().toString());

		main.findViewById(R.id.menuMoreApps).performClick();
		AlertDialog moreApps = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(moreApps.isShowing());
		assertEquals(text(main, R.string.coolApps), shadowOf(moreApps).getTitle().toString());
		assertEquals(8, moreApps.getListView().getAdapter().getCount());

		main.findViewById(R.id.menuShareApp).performClick();
		// The share entry shows a plain Dialog with its own layout, so it is found through
		// ShadowDialog and read from its heading view rather than from an AlertDialog title.
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertEquals(text(main, R.string.shareApp), ((TextView) share.findViewById(R.id.heading)).getText().toString());
	}

	@Test
	public void menuOfAnotherScreenBringsBackTheMainScreensDialog() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Intent intent = open(controller.get(), R.id.menuFavourites, FavouriteChannels.class, "1");
		Activity favourites = Robolectric.buildActivity(FavouriteChannels.class, intent).setup().get();
		// FavouriteChannels' menu goes through MainActivity.handleOptionsItem
		assertTrue(shadowOf(favourites).clickMenuItem(R.id.menuSleepTimer));
		Intent back = shadowOf(favourites).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes the system reuse the running main screen instead of
		// stacking a new one, which is why the intent is delivered with newIntent below.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The main screen still runs under it, so the intent comes back through onNewIntent
		controller.newIntent(back);
		AlertDialog sleep = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sleep.isShowing());
		assertEquals(text(favourites, R.string.mainSleepTimer), shadowOf(sleep).getTitle().toString());
	}
}
