/*
 * Drives the settings screen and its dialogs under Robolectric the way a user reaches them, by
 * clicking entries on MainActivity. Each test checks the results in the default SharedPreferences,
 * in the static MainActivity.appState, in toasts and dialogs, or in the codes a FakeTv receives.
 * setUp marks the first run as done and resets shared static fields before it builds MainActivity.
 * open turns one menu click into the started screen. await drives the main looper while background
 * work such as a connection attempt finishes. tearDown puts back the default locale that the
 * language tests change.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.net.BindException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Settings (FancySettings) and its dialogs, reached from the main screen as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class FancySettingsTest {
	/**
	 * The default preferences of the test application, read back to check what each setting saved.
	 */
	SharedPreferences prefs;
	MainActivity main;

	@Before
	public void setUp() {
		// This is the same store MainActivity reads, so values written here reach the activity
		// built below.
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Past the first run, so the feature dialog does not open by itself
		prefs.edit().putString("firstTimeInstallDetection", "1").putString("versionDetection", "1").commit();
		// MainActivity's static fields persist for the whole JVM, so they are reset before every
		// test rather than left from an earlier one.
		MainActivity.searchAddress = "127.0.0.1";
		// A refresh timer left in this slot by another test would otherwise survive into this one;
		// the ad test depends on the slot starting empty.
		MainActivity.appState.fancySettingsTimer = null;
		// Built only after the preferences are written, so its startup sees the first run as
		// already done.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Several tests call Locale.setDefault, and the English strings asserted elsewhere, such
		// as the connect toast, depend on the US default coming back.
		Locale.setDefault(Locale.US);
	}

	/** Starts the screen whose entry has this id on the main screen, with the extras MainActivity gives it. */
	<T extends Activity> T open(int entry, Class<T> screen) {
		// The entry's click handler only queues an intent; the target screen is not built until
		// the lines below.
		main.findViewById(entry).performClick();
		// This takes the intent off the shadow's queue of started activities, so each click has to
		// be matched by exactly one read here.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails at once if the entry starts a different screen, before a wrong activity is built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the captured intent hands the screen the same extras MainActivity put on
		// it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Ten seconds of wall-clock time, because connection attempts run on real threads and not
		// on the paused main looper.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Idling runs the callbacks that background work posts back to the main thread;
			// without this a result posted there would never land.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Checks once more after the loop, so a timeout fails here with the condition still false.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void sideKeyModeToggledInSettingsMakesTheRemotesVolumeKeySendPlayPause() throws Exception {
		try (FakeTv tv = new FakeTv()) {
			tv.linkApp();
			FancySettings settings = open(R.id.menuSettings, FancySettings.class);
			// One click on the side-key entry switches the mode; the value saved, "0", is the mode
			// that FavouriteChannelsTest shows turning the volume keys into pause and play.
			settings.findViewById(R.id.settings66Btn).performClick();
			assertEquals("0", prefs.getString("side_buttons_flag", null));

			CustomRemote remote = open(R.id.menuCustomRemote, CustomRemote.class);
			remote.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			// Expected is FavouriteChannelsTest's PAUSE tail behind its "AAAAA" prefix: "AAAAA" +
			// "gAAAJcAAAAZAw==".
			assertEquals("AAAAAgAAAJcAAAAZAw==", tv.next(5).irccCode());
			// Settings opened again shows the saved mode
			FancySettings again = open(R.id.menuSettings, FancySettings.class);
			// The new screen builds its label from the saved preference, so the mode name survives
			// closing and reopening settings.
			assertTrue(((TextView) again.findViewById(R.id.settings66)).getText().toString().endsWith("(Play/Pause)"));
		}
	}

	@Test
	public void connectByIpMakesAnAnsweringTvCurrentAndReportsAnUnreachableOne() throws Exception {
		try (FakeTv tv = tvOnPort80()) {
			FancySettings settings = open(R.id.menuSettings, FancySettings.class);
			settings.findViewById(R.id.settings5Btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((AutoCompleteTextView) dialog.findViewById(R.id.autocompletetextviewConect)).setText("127.0.0.1");
			dialog.findViewById(R.id.savebtn).performClick();
			// The connection is made off the main thread, and tvAddress changes only once the TV
			// has answered.
			await(() -> "127.0.0.1".equals(MainActivity.appState.tvAddress));
			assertEquals("127.0.0.1", prefs.getString("tvIp", null));
			// After one successful connect the history string holds the address plus a starred
			// entry.
			assertEquals("127.0.0.1,127.0.0.1*", prefs.getString("auto_text", null));
			assertEquals("TV connected\n127.0.0.1", ShadowToast.getTextOfLatestToast());

			// Nothing listens on 127.0.0.2: the code's own message, and the TV stays
			settings.findViewById(R.id.settings5Btn).performClick();
			dialog = ShadowDialog.getLatestDialog();
			AutoCompleteTextView field = (AutoCompleteTextView) dialog.findViewById(R.id.autocompletetextviewConect);
			// The dialog opens with the connected address already filled in.
			assertEquals("127.0.0.1", field.getText().toString());
			field.setText("127.0.0.2");
			dialog.findViewById(R.id.savebtn).performClick();
			// A failure shows a new dialog that has an R.id.msg view. The wait is on that dialog,
			// since tvAddress does not change.
			await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg);
			assertTrue(message.getText().toString().startsWith("!!! The TV did not answer (127.0.0.2) !!!"));
			assertEquals("127.0.0.1", MainActivity.appState.tvAddress);
			// The unanswered address is still written into the first entry of the history, while
			// the starred entry stays.
			assertEquals("127.0.0.2,127.0.0.1*", prefs.getString("auto_text", null));
		}
	}

	@Test
	public void checkConnectionFindsTheTvAndConnectsOnConfirm() throws Exception {
		try (FakeTv tv = tvOnPort80()) {
			FancySettings settings = open(R.id.menuSettings, FancySettings.class);
			settings.findViewById(R.id.settings77Btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((AutoCompleteTextView) dialog.findViewById(R.id.autocompletetextviewConect)).setText("127.0.0.1");
			dialog.findViewById(R.id.savebtn).performClick();
			await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
			Dialog found = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) found.findViewById(R.id.msg)).getText().toString().endsWith("(127.0.0.1)"));
			// Finding the TV only reports it. tvAddress stays null until the found dialog's
			// savebtn confirms.
			assertNull(MainActivity.appState.tvAddress);
			found.findViewById(R.id.savebtn).performClick();
			await(() -> "127.0.0.1".equals(MainActivity.appState.tvAddress));
			assertEquals("127.0.0.1", prefs.getString("tvIp", null));
		}
	}

	@Test
	public void incomingCallOptionsTickedInSettingsActOnARingingCallAndItsEnd() throws Exception {
		try (FakeTv tv = new FakeTv()) {
			// The permission is granted first and MainActivity is then rebuilt, since the instance
			// from setUp was created before the grant.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
			main = started.get();
			tv.linkApp();
			// setCallState on this shadow passes the new state to the listeners registered with
			// the TelephonyManager, which is how the activity hears of calls.
			ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
			// No option ticked: a call sends nothing
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
			// Waits half a second and expects no code at all, proving that a call with no option
			// ticked is ignored.
			assertEquals(List.of(), tv.codesWithin(500));

			FancySettings settings = open(R.id.menuSettings, FancySettings.class);
			settings.findViewById(R.id.settings6Btn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(R.id.checkBox1).performClick();
			dialog.findViewById(R.id.checkBox4).performClick();
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
			// MUTE when it rings, PLAY when it ends
			assertEquals(List.of("AAAAAQAAAAEAAAAUAw==", "AAAAAgAAAJcAAAAaAw=="), tv.codesWithin(1000));

			// After a restart the saved options still act
			started.pause().stop().destroy();
			// Clearing the static flags makes the next assertion prove that the new activity reads
			// the options back from the saved preferences.
			MainActivity.appState.incomingCallOption1 = MainActivity.appState.incomingCallOption4 = false;
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			tv.linkApp();
			phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
			phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
			// An answered call (OFFHOOK) between ring and idle still yields only the same two
			// codes.
			phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
			assertEquals(List.of("AAAAAQAAAAEAAAAUAw==", "AAAAAgAAAJcAAAAaAw=="), tv.codesWithin(1000));
		}
	}

	/** The connect dialogs try port 80, as a Sony TV answers; another test class may hold it for a moment. */
	static FakeTv tvOnPort80() throws Exception {
		// Retries for up to 20 s, every 200 ms, and only on BindException; any other failure to
		// start propagates at once.
		long deadline = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				return new FakeTv(80);
			}
			catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					// Past the deadline the last BindException is rethrown, failing the test with
					// the real cause.
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@Test
	public void chosenLanguageIsSavedAndEveryScreenOpensInIt() {
		FancySettings settings = open(R.id.menuSettings, FancySettings.class);
		settings.findViewById(R.id.settings7Btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.lang14)).performClick();
		dialog.findViewById(R.id.canbtn).performClick();
		assertEquals("14", prefs.getString("manualLangSelection", null));
		// The settings screen's own configuration switches at once, without a restart.
		assertEquals("ja", settings.getResources().getConfiguration().locale.getLanguage());

		// A fresh MainActivity shows that the saved choice is applied at startup.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("カスタムリモコン", ((TextView) main.findViewById(R.id.menuCustomRemote)).getText().toString());
		CustomRemote remote = open(R.id.menuCustomRemote, CustomRemote.class);
		assertEquals("カスタムリモコン", title(remote));
		settings = open(R.id.menuSettings, FancySettings.class);
		assertEquals("言語", ((TextView) settings.findViewById(R.id.settings7)).getText().toString());
	}

	/** Each screen as the first one a process runs, on a device set to German (Germany), no language chosen. */
	@Test
	public void withNoLanguageChosenEachScreenFollowsTheDeviceLanguageWithItsRegion() {
		// The default is set again before each screen, because opening a screen may change the
		// default locale. Each screen is then checked as if it were the first one started.
		Locale.setDefault(Locale.GERMANY);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Eigene Fernbedienung", ((TextView) main.findViewById(R.id.menuCustomRemote)).getText().toString());
		Locale.setDefault(Locale.GERMANY);
		assertEquals("Eigene Fernbedienung", title(open(R.id.menuCustomRemote, CustomRemote.class)));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("Sprache", ((TextView) open(R.id.menuSettings, FancySettings.class).findViewById(R.id.settings7)).getText().toString());
		Locale.setDefault(Locale.GERMANY);
		assertEquals("Lieblingssender", title(open(R.id.menuFavourites, FavouriteChannels.class)));
		Locale.setDefault(Locale.GERMANY);
		assertEquals("Sprachbefehl", title(open(R.id.menuVoice, VoiceCmd.class)));
	}

	static String title(Activity screen) {
		// These screens put their title in the view with id MedButtonSS.
		return ((TextView) screen.findViewById(R.id.MedButtonSS)).getText().toString();
	}

	@Test
	public void shareDialogChoiceStartsItsIntentAndCloses() {
		main.findViewById(R.id.menuShareApp).performClick();
		ListView list = (ListView) FancySettings.shareDialog.findViewById(R.id.list);
		// The share dialog offers six targets, and position 0 is SMS.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=roid.spikesroid.sonyy_wifi_remote", sms.getStringExtra("sms_body"));
		// The dialog closes after a delay rather than on the click itself, so the looper is
		// advanced two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(FancySettings.shareDialog.isShowing());
	}

	@Test
	public void featureDialogMailsTheDeviceInfoAndItsHelpButtonOpensAbout() throws Exception {
		// A fresh install (no versionDetection) opens the feature dialog from the main screen
		prefs.edit().remove("versionDetection").commit();
		// The static is cleared so the await below can only succeed once the new MainActivity
		// opens a dialog of its own.
		FancySettings.featureDialog = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(() -> FancySettings.featureDialog != null && FancySettings.featureDialog.isShowing());
		FancySettings.featureDialog.findViewById(R.id.pairingTxt4).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The mail body is exactly what MainActivity.getDeviceInfo builds for this context.
		assertEquals(MainActivity.getDeviceInfo(main), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(GOOGLE STORE)"));

		FancySettings.featureDialog.findViewById(R.id.help).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		// About fills its version text through posted work, which runs only when the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) about.findViewById(R.id.aboutVersion)).getText().length() > 0);

		// Closing it records the version, so it stays closed on the next start
		FancySettings.featureDialog.findViewById(R.id.canbtn).performClick();
		assertFalse(FancySettings.featureDialog.isShowing());
		// Closing the dialog writes "1" back, the value setUp uses to mark a run past the first.
		assertEquals("1", prefs.getString("versionDetection", null));
	}

	@Test
	public void failedNativeAdFallsBackToTheBannerAndTheRefreshTimerCancelsItsSlot() {
		// A timer is put into the shared slot before opening, so the test can see the screen clear
		// it.
		MainActivity.appState.fancySettingsTimer = new FancySettings.NativeAdRefreshTimer(60000, 1000);
		FancySettings settings = open(R.id.menuSettings, FancySettings.class);
		shadowOf(Looper.getMainLooper()).idle();
		// The stand-in serves no native ad: the slot's timer is cancelled and the banner takes over
		assertNull(MainActivity.appState.fancySettingsTimer);
		assertTrue(settings.findViewById(R.id.ad) instanceof AdView);

		// A refresh timer started for the slot stops itself once the screen is finishing
		new AdController().startCountDownTimer(1, 60000);
		assertNotNull(MainActivity.appState.fancySettingsTimer);
		settings.finish();
		// Two seconds of looper time let the timer tick and notice that the screen is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(MainActivity.appState.fancySettingsTimer);
	}
}
