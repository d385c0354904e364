package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The sleep timer (MainActivity's entry, SleepService) and the notification shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
	// POWER as the TV receives it: "AAAAA" and CustomRemote's code 34
	static final String POWER = "AAAAAQAAAAEAAAAvAw==";

	FakeTv tv;
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The feature dialog of this version was closed before
		prefs.edit().putString("versionDetection", "1").commit();
		MainActivity.appState.remainingMillis = 0;	// a fresh process
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tv.linkApp();
		return main;
	}

	/** Taps the main screen's sleep timer entry and the dialog's button, typing the minutes when asked. */
	void useTimerEntry(MainActivity main, String minutes) {
		main.findViewById(R.id.menuSleepTimer).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (minutes != null) {
			((EditText) shadowOf(dialog).getView()).setText(minutes);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the way the system would for the intent MainActivity passed to startService. */
	ServiceController<SleepService> runStartedService() {
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("SleepService was not started", started);
		ServiceController<SleepService> service = Robolectric.buildService(SleepService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	void advance(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	String timerText(MainActivity main) {
		return ((TextView) main.findViewById(R.id.timerValueText)).getText().toString();
	}

	/** The IRCC code of the next key the TV receives within the given seconds, or null. */
	String nextKey(int seconds) throws Exception {
		for (FakeTv.Request request; (request = tv.next(seconds)) != null; ) {
			if (request.irccCode() != null) {
				return request.irccCode();
			}
		}
		return null;
	}

	@Test
	public void timerCountsDownAndTurnsTheTvOff() throws Exception {
		MainActivity main = startMain();
		useTimerEntry(main, "2");
		assertEquals("1", prefs.getString("timerOnOffStatusPref", null));
		runStartedService();

		advance(61);
		assertEquals("Sleep timer: 1 min left", timerText(main));
		assertNull("TV switched off early", nextKey(1));

		advance(60);
		assertEquals("Sleep timer finished", timerText(main));
		assertEquals(POWER, nextKey(10));
		assertEquals("0", prefs.getString("timerOnOffStatusPref", null));
	}

	@Test
	public void aSecondStartReplacesTheRunningCountdown() throws Exception {
		tv.linkApp();
		SleepService service = Robolectric.buildService(SleepService.class,
				new Intent(app, SleepService.class).putExtra("timerVal", "1")).create().startCommand(0, 1).get();
		service.onStartCommand(new Intent(app, SleepService.class).putExtra("timerVal", "2"), 0, 2);
		advance(61);
		assertNull("the replaced timer turned the TV off", nextKey(1));
		advance(60);
		assertEquals(POWER, nextKey(10));
	}

	@Test
	public void restartResumesFromTheTimeSavedOnDestroy() throws Exception {
		// What a run that was closed with 90 s left leaves behind (the interval save came 5 s before)
		prefs.edit().putString("timerOnOffStatusPref", "1").putString("timerValueSavedOnAppDestroy", "90000")
				.putString("timerValueSavedOnInterval", "95000").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		tv.linkApp();
		runStartedService();
		assertEquals(90000, MainActivity.appState.remainingMillis);

		advance(31);
		assertEquals("Sleep timer: 1 min left", timerText(main));
		controller.pause().stop().destroy();
		assertEquals("59000", prefs.getString("timerValueSavedOnAppDestroy", null));

		advance(60);
		assertEquals(POWER, nextKey(10));
	}

	@Test
	public void reopenedMainScreenShowsTheMinutesLeftAtOnce() throws Exception {
		// A fresh process with the timer on and 150 s saved: the main screen starts the service to resume
		prefs.edit().putString("timerOnOffStatusPref", "1").putString("timerValueSavedOnAppDestroy", "150000")
				.putString("timerValueSavedOnInterval", "155000").commit();
		ServiceController<SleepService> service = Robolectric.buildService(SleepService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepService.class),
				service.get().onBind(null));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		service.startCommand(0, 1);
		controller.start().resume();
		assertEquals("Sleep timer: 3 min left", timerText(controller.get()));

		// Reopened while the service still runs
		advance(40);
		assertEquals("Sleep timer: 2 min left", timerText(startMain()));
	}

	@Test
	public void processDeathWithoutOnDestroyResumesFromTheIntervalSave() throws Exception {
		// An earlier run was closed with 59 s left
		prefs.edit().putString("timerValueSavedOnAppDestroy", "59000").commit();
		useTimerEntry(startMain(), "2");
		ServiceController<SleepService> service = runStartedService();
		advance(30);
		// The process dies: its countdown goes with it, and no onDestroy runs
		service.get().countDownTimer.cancel();
		MainActivity.appState.remainingMillis = 0;

		startMain();
		runStartedService();
		// The 90 s of the last interval save, less one save interval
		assertEquals(80000, MainActivity.appState.remainingMillis);
	}

	@Test
	public void stoppedTimerLeavesTheTvOn() throws Exception {
		MainActivity main = startMain();
		useTimerEntry(main, "1");
		ServiceController<SleepService> service = runStartedService();
		// The system connects the entry's bindService to the running service
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SleepService.class),
				service.get().onBind(null));

		advance(20);
		useTimerEntry(main, null);
		assertEquals("0", prefs.getString("timerOnOffStatusPref", null));
		advance(60);
		assertNull("a stopped timer turned the TV off", nextKey(2));
	}

	@Test
	public void settingsTogglePostsAndCancelsTheShortcut() throws Exception {
		prefs.edit().putString("notiShort_on_off", "1").commit();
		startMain();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertNotNull("no shortcut at start", notifications.getNotification(0));

		FancySettings settings = Robolectric.buildActivity(FancySettings.class,
				new Intent(app, FancySettings.class).putExtra("key", "1")).setup().get();
		settings.findViewById(R.id.settings3Btn).performClick();
		assertEquals(0, notifications.size());
		assertEquals("2", prefs.getString("notiShort_on_off", null));

		settings.findViewById(R.id.settings3Btn).performClick();
		assertNotNull("the toggle did not post the shortcut", notifications.getNotification(0));
		assertEquals("1", prefs.getString("notiShort_on_off", null));
	}
}
