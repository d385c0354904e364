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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The custom remote as MainActivity opens it, with the keys it sends reaching a FakeTv on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CustomRemoteTest {
	/**
	 * IRCC codes the tests expect for these keys, compared without the prefix that ircc adds.
	 */
	static final String VOL_UP = "QAAAAEAAAASAw==", VOL_DOWN = "QAAAAEAAAATAw==", PAUSE = "gAAAJcAAAAZAw==", PLAY = "gAAAJcAAAAaAw==";
	FakeTv tv;
	Application app;

	@Before
	public void setUp() throws Exception {
		tv = new FakeTv();
		app = RuntimeEnvironment.getApplication();
		tv.linkApp();
		// These shared static settings are reset for every test, so one test's changes do not
		// carry into the next; sideButtonsMode 1 makes the phone's volume keys send volume codes.
		MainActivity.appState.remoteMode = 0;
		MainActivity.appState.sideButtonsMode = 1;
		MainActivity.appState.themeSetting = "3";
		// The connectivity shadow reports an active, connected Wi-Fi network.
		FakeTv.phoneOnWifi();
	}

	@After
	public void tearDown() throws Exception {
		tv.close();
	}

	/** Opens the screen as MainActivity does, after saving the given remote. */
	CustomRemote open(String remote) {
		if (remote != null) {
			// commit() writes synchronously, so the layout is stored before the activity is
			// created and reads it.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("customRemoteData", remote).commit();
		}
		// setup() takes the activity through create, start and resume, so its buttons exist when
		// this returns.
		return Robolectric.buildActivity(CustomRemote.class, new Intent(app, CustomRemote.class).putExtra("key", "1")).setup().get();
	}

	/**
	 * FakeTv.Request.irccCode returns the text between the IRCCCode tags, which is this prefix
	 * plus the key's code.
	 */
	static String ircc(String code) {
		return "AAAAA" + code;
	}

	String saved() {
		return PreferenceManager.getDefaultSharedPreferences(app).getString("customRemoteData", "");
	}

	@Test
	public void pressingAKeySendsItsCode() throws Exception {
		CustomRemote screen = open("Custom Remote;5;13;381;382;#");
		assertEquals("5", screen.buttons[0].getText().toString());
		// Layout 5;13 puts key 5 at buttons[0] and key 13 at buttons[1], so the two codes must
		// arrive in this order.
		screen.buttons[0].performClick();
		screen.buttons[1].performClick();
		assertEquals(Arrays.asList(ircc("QAAAAEAAAAEAw=="), ircc("QAAAAEAAABlAw==")), tv.codesWithin(800));
	}

	@Test
	public void holdingARepeatableKeyRepeatsItUntilReleased() throws Exception {
		// VOLUME + (49) in the second row repeats while held
		CustomRemote screen = open("Custom Remote;1;2;3;49;381;382;#");
		Button volume = screen.buttons[3];
		long t = SystemClock.uptimeMillis();
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(volume.performLongClick());
		// Codes are collected for 600 ms while the key is held, then for 400 ms after release so
		// that sends still in flight are counted.
		List<String> held = tv.codesWithin(600);
		volume.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 1, 1, 0));
		held.addAll(tv.codesWithin(400));
		assertTrue("sent " + held, held.size() >= 3);
		assertEquals(Collections.singleton(ircc(VOL_UP)), new HashSet<>(held));
		// Repeating must stop after release, so a further 500 ms brings no requests.
		assertEquals(Collections.emptyList(), tv.codesWithin(500));
	}

	@Test
	public void addPicksAKeyFromTheListAndSavesIt() throws Exception {
		CustomRemote screen = open(null);
		assertEquals("Custom Remote;381;382;#", saved());
		screen.buttons[0].performClick(); // ADD BUTTON
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The picker lists 55 entries, and a row's position is its key code, so row 49 is VOLUME
		// and 49 is saved.
		assertEquals(55, list.getAdapter().getCount());
		View row = list.getAdapter().getView(49, null, list);
		assertEquals("VOLUME", ((TextView) row.findViewById(R.id.rowText)).getText().toString());
		list.performItemClick(row, 49, 49);
		assertEquals("Custom Remote;49;381;382;#", saved());
		assertEquals("VOLUME", screen.buttons[0].getText().toString());
		screen.buttons[0].performClick();
		assertEquals(Arrays.asList(ircc(VOL_UP)), tv.codesWithin(800));
	}

	/** Taps ADD and picks the entry at this position of the list. */
	static void pick(CustomRemote screen, int position) {
		// In these layouts empty slots (400) get no entry in buttons, so ADD is second from the
		// end, just before DEL.
		screen.buttons[screen.realButtonCodes.length - 2].performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void typeTextAndTheColourRowFromTheListReachTheTvOnceEach() throws Exception {
		CustomRemote screen = open("Custom Remote;5;381;382;#");
		// Picking Type Text adds two empty slots and then 700; typing "hi" sends "hi\n" as a
		// request body within 5 seconds.
		pick(screen, 54); // Type Text, after empty slots that end the first row
		assertEquals("Custom Remote;5;400;400;700;381;382;#", saved());
		screen.inputEdit.setText("hi");
		assertEquals("hi\n", tv.next(5).body);

		// The A-B-C-D row (600) is built as the view with id 3001, and its first child is the RED
		// key.
		pick(screen, 53); // A-B-C-D
		assertEquals("Custom Remote;5;400;400;700;600;381;382;#", saved());
		((ViewGroup) screen.findViewById(3001)).getChildAt(0).performClick(); // RED
		assertEquals(Arrays.asList(ircc("gAAAJcAAAAlAw==")), tv.codesWithin(800));

		// A second Type Text or A-B-C-D row is refused with a toast, and the saved layout stays
		// the same.
		pick(screen, 54);
		assertEquals(CustomRemote.textRowLimitMsg, ShadowToast.getTextOfLatestToast());
		pick(screen, 53);
		assertEquals(CustomRemote.abcdRowMsg, ShadowToast.getTextOfLatestToast());
		assertEquals("Custom Remote;5;400;400;700;600;381;382;#", saved());
	}

	@Test
	public void deleteThenAKeyRemovesThatKey() throws Exception {
		// The empty slot (400) before the key keeps its place
		CustomRemote screen = open("Custom Remote;5;400;9;13;381;382;#");
		// Without the empty slot, the keys are 5, 9, 13, ADD and DEL, so index 4 is DEL.
		screen.buttons[4].performClick(); // DEL BUTTON
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.savebtn).performClick();
		// In delete mode, a tap removes the key rather than sending it, and the later keys shift
		// down one place in buttons.
		screen.buttons[1].performClick(); // NINE is removed, not sent
		assertEquals("Custom Remote;5;400;13;381;382;#", saved());
		assertEquals(Collections.emptyList(), tv.codesWithin(500));
		assertEquals("ENTER", screen.buttons[1].getText().toString());
		screen.buttons[1].performClick(); // delete mode is over: ENTER is sent
		assertEquals(Arrays.asList(ircc("QAAAAEAAABlAw==")), tv.codesWithin(800));
	}

	@Test
	public void phoneVolumeKeysSendVolumeOrPlayPauseBySideKeyMode() throws Exception {
		CustomRemote screen = open(null);
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		// Mode 0 switches the phone's volume up and down keys to pause and play, so the four codes
		// arrive in this order.
		MainActivity.appState.sideButtonsMode = 0;
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(Arrays.asList(ircc(VOL_UP), ircc(VOL_DOWN), ircc(PAUSE), ircc(PLAY)), tv.codesWithin(1000));
	}

	@Test
	public void infoButtonOpensTheFeaturesDialog() throws Exception {
		CustomRemote screen = open(null);
		screen.findViewById(R.id.featureDisplay).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.features) != null);
	}
}
