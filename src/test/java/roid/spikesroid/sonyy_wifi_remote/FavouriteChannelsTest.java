/*
 * Opens the favourite channels screen with the intent MainActivity uses, against a FakeTv linked
 * in setUp. It checks the saved channel string, the buttons built from it, the add, edit and
 * delete dialogs, and the codes each key sends. The constants hold code tails; ircc puts the
 * shared "AAAAA" prefix back on to match what FakeTv reports. setUp fixes the static appState
 * modes before any screen is built, and tearDown closes the FakeTv after every test.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The favourite channels screen as MainActivity opens it, with the keys it sends reaching a FakeTv on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteChannelsTest {
	/**
	 * Each tail is a full code minus its "AAAAA" prefix; for example, ircc(VOL_UP) gives
	 * "AAAAAQAAAAEAAAASAw==".
	 */
	static final String VOL_UP = "QAAAAEAAAASAw==", VOL_DOWN = "QAAAAEAAAATAw==", MUTE = "QAAAAEAAAAUAw==";
	static final String PAUSE = "gAAAJcAAAAZAw==", PLAY = "gAAAJcAAAAaAw==", ENTER = "QAAAAEAAABlAw==";
	FakeTv tv;
	Application app;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		app = RuntimeEnvironment.getApplication();
		tv.linkApp();
		MainActivity.appState.remoteMode = 0;
		// Mode 1 keeps the phone's volume keys as TV volume; the last test switches it to 0
		// partway through.
		MainActivity.appState.sideButtonsMode = 1;
		MainActivity.appState.themeSetting = "3";
		FakeTv.phoneOnWifi();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	/** Opens the screen as MainActivity does, after saving the given channels. */
	FavouriteChannels open(String channels) {
		// With null nothing is written, so the screen reads whatever the preferences already hold.
		if (channels != null) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("favRemoteData", channels).commit();
		}
		// The "key" extra of "1" is the one MainActivity passes when it opens this screen.
		return Robolectric.buildActivity(FavouriteChannels.class, new Intent(app, FavouriteChannels.class).putExtra("key", "1")).setup().get();
	}

	static List<String> ircc(String... codes) {
		List<String> list = new ArrayList<>();
		for (String code : codes) {
			// The prefix is prepended, so callers list only the tails, in the order they are
			// expected.
			list.add("AAAAA" + code);
		}
		return list;
	}

	String saved() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("favRemoteData", "");
	}

	@Test
	public void addSavesTheChannelAndShowsItsButton() throws Exception {
		FavouriteChannels screen = open(null);
		screen.findViewById(R.id.MisButtonSU).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Both fields empty: nothing is saved and a toast shows the blankFieldsMsg string.
		dialog.findViewById(R.id.savebtn).performClick(); // both fields blank: refused
		assertEquals(app.getString(R.string.blankFieldsMsg), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.fname)).setText("Discovery");
		((EditText) dialog.findViewById(R.id.lname)).setText("105");
		dialog.findViewById(R.id.savebtn).performClick();
		// Each channel is stored as name:number:8:; and the list ends with #, so Discovery and 105
		// become "Discovery:105:8:;#".
		assertEquals("Discovery:105:8:;#", saved());
		// Long names are cut on the button: Discovery shows as DISCOV.. while the six-character
		// CNN HD shows whole.
		assertEquals("DISCOV..", screen.channelButtons[0].getText().toString());
		assertEquals(View.VISIBLE, screen.channelButtons[0].getVisibility());
	}

	@Test
	public void tappingAChannelSendsItsDigitsThenEnter() throws Exception {
		FavouriteChannels screen = open("BBC:105:8:;#");
		screen.channelButtons[0].performClick();
		// Channel 105 becomes one code per digit, 1, 0 and 5, followed by ENTER; four seconds
		// leaves room for the spacing between them.
		assertEquals(ircc("QAAAAEAAAAAAw==", "QAAAAEAAAAJAw==", "QAAAAEAAAAEAw==", ENTER), tv.codesWithin(4000));
	}

	@Test
	public void longPressEditsTheChannel() throws Exception {
		FavouriteChannels screen = open("BBC:105:8:;CNN:202:8:;#");
		assertTrue(screen.channelButtons[1].performLongClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.fname), number = (EditText) dialog.findViewById(R.id.lname);
		assertEquals("CNN", name.getText().toString());
		assertEquals("202", number.getText().toString());
		name.setText("CNN HD");
		number.setText("203");
		dialog.findViewById(R.id.savebtn).performClick();
		// Only the second entry is rewritten, and its place in the string stays the same.
		assertEquals("BBC:105:8:;CNN HD:203:8:;#", saved());
		assertEquals("CNN HD", screen.channelButtons[1].getText().toString());
	}

	@Test
	public void longPressDeletesTheChannel() throws Exception {
		FavouriteChannels screen = open("BBC:105:8:;CNN:202:8:;#");
		assertTrue(screen.channelButtons[0].performLongClick());
		ShadowDialog.getLatestDialog().findViewById(R.id.canbtn).performClick(); // DELETE in the edit dialog
		assertEquals("CNN:202:8:;#", saved());
		assertEquals("BBC " + app.getString(R.string.deletedMsg), ShadowToast.getTextOfLatestToast());
		// The button array is rebuilt to the remaining channel count, not hidden in place.
		assertEquals(1, screen.channelButtons.length);
		assertEquals("CNN", screen.channelButtons[0].getText().toString());
	}

	@Test
	public void volumeAndMuteButtonsSendTheirKeysAndHoldRepeats() throws Exception {
		FavouriteChannels screen = open(null);
		screen.findViewById(R.id.textButtonSU).performClick();
		screen.findViewById(R.id.MedButtonSU).performClick();
		screen.findViewById(R.id.btnSpeak2U).performClick();
		assertEquals(ircc(VOL_UP, VOL_DOWN, MUTE), tv.codesWithin(1000));
		// Holding volume down repeats it until the finger lifts
		View down = screen.findViewById(R.id.MedButtonSU);
		long t = SystemClock.uptimeMillis();
		// A touch down is sent first, so that the later ACTION_UP has a press to end.
		down.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The long click starts the repeat, and it has to report that it handled the event.
		assertTrue(down.performLongClick());
		List<String> held = tv.codesWithin(600);
		down.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 1, 1, 0));
		// Codes that were already on their way when the finger lifted are still gathered here.
		held.addAll(tv.codesWithin(400));
		// At least three sends within the hold show that it repeats rather than sending once.
		assertTrue("sent " + held, held.size() >= 3);
		// Every repeated code is VOL_DOWN; a set is used because only the kind of code matters
		// here, not how many.
		assertEquals(new HashSet<>(ircc(VOL_DOWN)), new HashSet<>(held));
		// Silence for another half second proves that lifting the finger stopped the repeat.
		assertEquals(Collections.emptyList(), tv.codesWithin(500));
	}

	@Test
	public void phoneVolumeKeysSendVolumeOrPlayPauseBySideKeyMode() throws Exception {
		FavouriteChannels screen = open(null);
		// In mode 1 the screen consumes the volume keys, returning true, instead of changing the
		// phone's own volume.
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// The mode is read from appState on each key press, so changing it here affects the open
		// screen.
		MainActivity.appState.sideButtonsMode = 0;
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Worked through: in mode 1, up and down give VOL_UP and VOL_DOWN; in mode 0 the same keys
		// give PAUSE and PLAY.
		assertEquals(ircc(VOL_UP, VOL_DOWN, PAUSE, PLAY), tv.codesWithin(1000));
	}
}
