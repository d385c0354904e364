/*
 * Drives VoiceCmd through Robolectric's shadow speech recogniser and checks which IRCC codes reach
 * a local FakeTv. speak installs a recogniser, grants the microphone permission, opens the screen
 * with the "key" extra, taps the microphone and feeds the given results to the latest recogniser;
 * the tests then compare the codes the TV got and the status text. setUp links the app to the TV,
 * fixes the remote mode and theme in the shared appState and reports the phone on Wi-Fi, so each
 * test starts from the same static state.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The voice screen as MainActivity opens it: speech results come from Robolectric's recogniser, keys reach a FakeTv on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCmdTest {
	// The IRCC codes as the TV gets them ("AAAAA" + the code the screen holds)
	static final String VOL_UP = "AAAAA" + "QAAAAEAAAASAw==", MUTE = "AAAAA" + "QAAAAEAAAAUAw==";
	FakeTv tv;
	Application app;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		app = RuntimeEnvironment.getApplication();
		tv.linkApp();
		MainActivity.appState.remoteMode = 0;
		MainActivity.appState.themeSetting = "3";
		// As in a fresh process: no earlier voice screen has shown an ad
		VoiceCmd.currentActivity = null;
		FakeTv.phoneOnWifi();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	/** A speech recogniser installed on the phone. */
	void installRecogniser() {
		// The package manager answers the recognise-speech action with this entry, which is how
		// the screen finds a recogniser; without it the microphone shows the no-voice-support
		// toast, as the first test checks.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.speech";
		info.activityInfo.name = "com.example.speech.Recognise";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	VoiceCmd open() {
		return Robolectric.buildActivity(VoiceCmd.class, new Intent(app, VoiceCmd.class).putExtra("key", "1")).setup().get();
	}

	/** Taps the microphone, then has the recogniser the screen started report these results. */
	VoiceCmd speak(String... results) {
		installRecogniser();
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		VoiceCmd screen = open();
		screen.findViewById(R.id.btnSpeak).performClick();
		// Idling runs what the click posted, so the screen's recogniser exists and listens before
		// its results are triggered.
		shadowOf(Looper.getMainLooper()).idle();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(results)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(bundle);
		return screen;
	}

	static String status(VoiceCmd screen) {
		return ((TextView) screen.findViewById(R.id.txtText)).getText().toString();
	}

	@Test
	public void micChecksNetworkRecogniserAndPermissionBeforeListening() throws Exception {
		// The steps follow the order the screen checks them: network, then an installed
		// recogniser, then the RECORD_AUDIO permission; each fix lets the next click get one step
		// further.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getActiveNetworkInfo();
		// The Wi-Fi info is kept so it can be restored after the no-network step.
		shadowOf(cm).setActiveNetworkInfo(null);
		VoiceCmd screen = open(); // no network: the screen still opens
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btnSpeak).performClick();
		assertEquals(app.getString(R.string.noInternet1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(cm).setActiveNetworkInfo(wifi);
		screen.findViewById(R.id.btnSpeak).performClick(); // no recogniser on the phone
		assertEquals(app.getString(R.string.noVoiceSupportS), ShadowToast.getTextOfLatestToast());
		installRecogniser();
		screen.findViewById(R.id.btnSpeak).performClick(); // no permission yet: it is asked for
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
		// No recogniser exists while the permission is being asked for; listening starts only from
		// onRequestPermissionsResult once it is granted.
		assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		screen.onRequestPermissionsResult(0, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.getAction());
		assertEquals("Listening...", status(screen));
	}

	@Test
	public void aPhraseWithACountRepeatsTheKey() throws Exception {
		VoiceCmd screen = speak("volume plus 5");
		long start = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		// The five repeats go out off the main thread, so draining the looper must take under 400
		// ms; codesWithin then waits up to 1.5 s for all five volume-up codes.
		assertTrue("the repeats held the UI thread", System.currentTimeMillis() - start < 400);
		assertEquals(Collections.nCopies(5, VOL_UP), tv.codesWithin(1500));
		assertEquals(app.getString(R.string.increaseVolMsg) + " 5...", status(screen));
	}

	@Test
	public void aPhraseWithoutACountSendsOnceAndOnlyTheFirstResultCounts() throws Exception {
		VoiceCmd screen = speak("mute", "volume plus 5");
		// Only the first result, "mute", is acted on: the TV gets one mute code and nothing for
		// the second phrase.
		assertEquals(Arrays.asList(MUTE), tv.codesWithin(1000));
		assertEquals("mute", status(screen));
	}

	@Test
	public void anUnknownPhraseSendsNothing() throws Exception {
		VoiceCmd screen = speak("banana");
		assertEquals(Collections.emptyList(), tv.codesWithin(1000));
		assertEquals("banana", status(screen));
	}

	@Test
	public void helpButtonAndTextOpenTheCommandList() throws Exception {
		VoiceCmd screen = open();
		screen.findViewById(R.id.btnHelp).performClick();
		Intent help = shadowOf(screen).getNextStartedActivity();
		assertEquals(VoiceHelp.class.getName(), help.getComponent().getClassName());
		// A touch-down on the status text opens the help screen just as the help button does; the
		// two intents are consumed in turn.
		screen.findViewById(R.id.txtText).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(VoiceHelp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		VoiceHelp page = Robolectric.buildActivity(VoiceHelp.class, help).setup().get();
		assertTrue(shows(page.getWindow().getDecorView(), "\"plus 5\": volume up"));
		assertTrue(shows(page.getWindow().getDecorView(), "\"switch off\": turn the TV off"));
	}

	static boolean shows(View view, String text) {
		// Searches depth-first and returns on the first TextView whose text contains the phrase;
		// invisible views are searched too.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
