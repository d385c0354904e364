/*
 * Runs the ShareMedia screen over a content provider for the "media" authority, which lists files
 * the test writes into a TemporaryFolder. Tests cover listing per tab, lazy thumbnails,
 * multi-selection share and delete, and playback on the phone through showImage, the VideoView and
 * the MediaPlayer, including shake control. setUp writes three blank PNGs of different sizes and
 * two 1 KB files each for video and audio, and stores them in MediaStoreProvider's static map. It
 * also stubs every thumbnail as a solid THUMB bitmap, so a cell's centre pixel shows whether its
 * thumbnail has loaded. The saved target is "phoneMode", so taps play on the phone. open and
 * waitFor drive the main looper while the screen's background loading finishes.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The media screen on the phone: its three tabs list what Android's media store holds (a provider for the
 * "media" authority whose rows are files this test makes), selection, share and delete, and the phone-mode
 * players (showImage, the VideoView, the MediaPlayer) with shake control.
 */
@RunWith(RobolectricTestRunner.class)
// Legacy graphics: native decoding of a file (showImage) needs java.io opened to Robolectric, which the
// test JVM is not started with.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MediaPhoneTest {
	/**
	 * This colour differs from the black pixels of the blank test images, so seeing it in a cell
	 * means the stubbed thumbnail is shown.
	 */
	static final int THUMB = Color.rgb(200, 0, 200);

	/**
	 * The phone's media store as ShareMedia queries it: one table per kind ("images", "video", "audio"),
	 * newest row first, holding each file of that kind that exists, as Android's media scanner keeps it.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Keyed by the table name in the URI. The map is static and shared, so each setUp replaces
		 * its entries.
		 */
		static final Map<String, List<File>> files = new HashMap<>();

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so queries reach it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			List<File> kind = files.get(uri.getPathSegments().get(1));
			// A table with no entry gives an empty cursor rather than an error.
			for (int i = 0; kind != null && i < kind.size(); i++) {
				// Files that no longer exist are skipped, so a query made after a delete lists
				// only the survivors, as a rescan would.
				if (kind.get(i).isFile()) {
					Object[] row = new Object[projection.length];
					for (int c = 0; c < projection.length; c++) {
						// _data returns the path and _id the 1-based position in the list; any
						// other column is null. An id follows list position, so it does not change
						// when earlier files are deleted.
						row[c] = projection[c].equals("_data") ? kind.get(i).getPath() : projection[c].equals("_id") ? (Object) (i + 1) : null;
					}
					cursor.addRow(row);
				}
			}
			// Selection, args and sortOrder are ignored, so rows always come back in list order.
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	List<File> photos, videos, tracks;
	ActivityController<ShareMedia> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Storage access is granted before any screen is built, so the screen can read the files.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity.appState.themeSetting = "3";
		MainActivity.searchAddress = "127.0.0.1";
		// A renderer is saved and the target is the phone itself; the first-run tips were seen
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("allshare_ip", "127.0.0.1")
				.putString("allshare_port", "phoneMode").putString("deviceBtn_tool_tip", "1")
				.putString("toolTipCountPref", "1").commit();
		// Each photo has a different size, so the showImage test can tell them apart: p2 is 50 by
		// 20 and p3 is 60 wide.
		photos = Arrays.asList(photo("p1.png", 40, 30), photo("p2.png", 50, 20), photo("p3.png", 60, 10));
		videos = Arrays.asList(file("v1.mp4"), file("v2.mp4"));
		tracks = Arrays.asList(file("t1.mp3"), file("t2.mp3"));
		MediaStoreProvider.files.put("images", photos);
		MediaStoreProvider.files.put("video", videos);
		MediaStoreProvider.files.put("audio", tracks);
		// Registered after the map is filled, for the "media" authority that the media store's
		// URIs use.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Bitmap thumb = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		thumb.eraseColor(THUMB);
		// Every thumbnail request returns this 64 by 64 bitmap filled with THUMB.
		ShadowMediaStore.setStubBitmapForThumbnails(thumb);
	}

	File photo(String name, int width, int height) throws Exception {
		File f = tmp.newFile(name);
		// A new BufferedImage is all zero, so each PNG is plain black at the given size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	File file(String name) throws Exception {
		File f = tmp.newFile(name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[1024]);
		}
		return f;
	}

	/** Opens the screen as MainActivity's menu does, after its defaults, and waits for the photos to be listed. */
	ShareMedia open() throws Exception {
		// With readAgain true, the defaults from preference_settings are applied even if they were
		// applied before, as the menu does before it opens the screen.
		PreferenceManager.setDefaultValues(app, R.xml.preference_settings, true);
		controller = Robolectric.buildActivity(ShareMedia.class, new Intent(app, ShareMedia.class)).setup();
		ShareMedia screen = controller.get();
		// The photos are listed in the background, so the grid starts empty and the wait is on the
		// adapter count.
		waitFor("photos listed", () -> grid(screen).getAdapter().getCount() == photos.size());
		return screen;
	}

	static GridView grid(ShareMedia screen) {
		return (GridView) screen.findViewById(R.id.grid);
	}

	/** Runs the main looper until the condition holds, while the screen's background tasks run. */
	static void waitFor(String what, BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// Fails with the name of the condition after ten seconds of wall-clock time.
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to run between idles.
			Thread.sleep(10);
		}
	}

	/** The cell the grid shows for a position. */
	static View cell(ShareMedia screen, int position) {
		GridView grid = grid(screen);
		// A null convertView makes the adapter build a fresh cell, which therefore reflects its
		// current state.
		return grid.getAdapter().getView(position, null, grid);
	}

	static int thumbColour(ShareMedia screen, int position) {
		// The first child of a cell is its ImageView, and the centre pixel is read from the bitmap
		// it shows.
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewGroup) cell(screen, position)).getChildAt(0)).getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	static void tap(ShareMedia screen, int position) {
		grid(screen).performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void longPress(ShareMedia screen, int position) {
		GridView grid = grid(screen);
		// The long-click listener is called directly, with no view, on the grid's behalf.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(ShareMedia screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String selectedLabel(ShareMedia screen) {
		return ((TextView) screen.findViewById(R.id.selectedCount)).getText().toString();
	}

	@Test
	public void eachTabListsWhatTheMediaStoreHolds() throws Exception {
		ShareMedia screen = open();
		// Checks the first and the last photo's thumbnails, with none loaded beforehand.
		waitFor("photo thumbnails", () -> thumbColour(screen, 0) == THUMB && thumbColour(screen, 2) == THUMB);

		click(screen, R.id.videoTab);
		waitFor("videos listed", () -> grid(screen).getAdapter().getCount() == videos.size());
		waitFor("video thumbnails", () -> thumbColour(screen, 1) == THUMB);
		// Video cells show the vidPlay overlay on top of the thumbnail.
		assertEquals(View.VISIBLE, cell(screen, 1).findViewById(R.id.vidPlay).getVisibility());

		click(screen, R.id.audioTab);
		waitFor("tracks listed", () -> grid(screen).getAdapter().getCount() == tracks.size());
		HashSet<String> titles = new HashSet<>();
		for (int i = 0; i < tracks.size(); i++) {
			titles.add(((TextView) cell(screen, i).findViewById(R.id.audioSongName)).getText().toString());
		}
		// Compared as a set, because only which names appear matters, not their order.
		assertEquals(new HashSet<>(Arrays.asList("t1.mp3", "t2.mp3")), titles);

		click(screen, R.id.imagesTab);
		waitFor("photos listed again", () -> grid(screen).getAdapter().getCount() == photos.size());
	}

	@Test
	public void scrollingLoadsTheThumbnailsOfTheRowsComingIntoView() throws Exception {
		photos = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			photos.add(photo("m" + i + ".png", 8, 8));
		}
		MediaStoreProvider.files.put("images", photos);
		ShareMedia screen = open();
		// On opening, thumbnails load for the first rows; for example, position 45 gets one while
		// 59 does not yet.
		waitFor("first thumbnails", () -> thumbColour(screen, 45) == THUMB);
		assertNotEquals(THUMB, thumbColour(screen, 59));

		GridView grid = grid(screen);
		grid.setSelection(59);
		// Idling lets the layout settle after setSelection, so the last visible position becomes
		// 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(59, grid.getLastVisiblePosition());
		// The idle scroll state is fired by hand, since it is the event that starts loading for
		// the rows in view.
		shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("thumbnails of the rows scrolled to", () -> thumbColour(screen, 59) == THUMB);
	}

	@Test
	public void selectedItemsAreDeletedAfterTheConfirmDialog() throws Exception {
		ShareMedia screen = open();
		// The last photo was opened (and highlighted) before
		tap(screen, 2);
		// A long press opens the selection bar and selects position 0; the tap that follows adds
		// position 2.
		longPress(screen, 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.longClickFunctionGrid).getVisibility());
		tap(screen, 2);
		// The label puts two spaces between the count and the word.
		assertEquals("2  Items selected", selectedLabel(screen));

		click(screen, R.id.deleteLongClick);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// Nothing is deleted before the confirm dialog's savebtn.
		assertTrue(photos.get(0).exists());
		confirm.findViewById(R.id.savebtn).performClick();

		assertFalse(photos.get(0).exists());
		assertTrue(photos.get(1).exists());
		assertFalse(photos.get(2).exists());
		// The list is queried again, and the provider now skips the two missing files, leaving one
		// row.
		waitFor("list refreshed", () -> grid(screen).getAdapter().getCount() == 1);
		// The latest dialog at this point is the progress spinner shown while the list refreshes.
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor("spinner closed", () -> !spinner.isShowing());
		assertEquals(View.GONE, screen.findViewById(R.id.longClickFunctionGrid).getVisibility());
		// One scan broadcast per deleted file: two photos, two broadcasts.
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
		tap(screen, 0);
		// After the refresh, position 0 is p2, and imagePaths at imagePosition now points to that
		// file.
		assertEquals(photos.get(1).getPath(), MainActivity.appState.imagePaths[MainActivity.appState.imagePosition]);
	}

	@Test
	public void deletingEveryItemEmptiesTheList() throws Exception {
		ShareMedia screen = open();
		longPress(screen, 1);
		((CheckBox) screen.findViewById(R.id.allSelectCheckBox)).setChecked(true);
		waitFor("all selected", () -> selectedLabel(screen).equals("3  Items selected"));

		click(screen, R.id.deleteLongClick);
		ShadowDialog.getLatestDialog().findViewById(R.id.savebtn).performClick();

		for (File photo : photos) {
			assertFalse(photo.exists());
		}
		Dialog spinner = ShadowDialog.getLatestDialog();
		waitFor("spinner closed", () -> !spinner.isShowing());
		// With every file gone, the query returns no rows.
		assertEquals(0, grid(screen).getAdapter().getCount());
	}

	@Test
	public void shareStartsTheChooserWithTheSelectedFiles() throws Exception {
		ShareMedia screen = open();
		longPress(screen, 0);
		tap(screen, 1);
		click(screen, R.id.shareLongClick);

		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		// The chooser is started for a result with request code 2000.
		assertEquals(2000, started.requestCode);
		Intent chooser = started.intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		// The streams follow the order of selection: position 0 from the long press, then position
		// 1 from the tap.
		assertEquals(Arrays.asList(Uri.fromFile(photos.get(0)), Uri.fromFile(photos.get(1))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// Sharing ends selection mode and hides the bar.
		assertEquals(View.GONE, screen.findViewById(R.id.longClickFunctionGrid).getVisibility());
	}

	@Test
	public void phoneChosenByTheDevicesButtonOpensThePickedPhotoInShowImage() throws Exception {
		// A renderer was the target: the devices button switches to the phone
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("allshare_port", "49152").commit();
		ShareMedia screen = open();
		click(screen, R.id.devicesbtn);
		// Item 1 of the devices list is the phone; choosing it saves "phoneMode" and relabels the
		// title.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("phoneMode", PreferenceManager.getDefaultSharedPreferences(app).getString("allshare_port", ""));
		assertEquals("This phone", ((TextView) screen.findViewById(R.id.MedButtonSS)).getText().toString());
		tap(screen, 1);

		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(showImage.class.getName(), started.getComponent().getClassName());
		showImage viewer = Robolectric.buildActivity(showImage.class, started).setup().get();
		ImageView image = (ImageView) viewer.findViewById(R.id.imageView);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Position 1 is p2, so 50 by 20 proves the tapped photo was decoded and not a thumbnail.
		assertEquals(50, shown.getWidth());
		assertEquals(20, shown.getHeight());

		// A swipe to the left shows the next photo
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// The swipe moves 250 px to the left (300 down to 50), which goes to the next photo, p3,
		// 60 wide.
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void phoneModePlaysTheTappedVideoInTheVideoView() throws Exception {
		ShareMedia screen = open();
		click(screen, R.id.videoTab);
		waitFor("videos listed", () -> grid(screen).getAdapter().getCount() == videos.size());
		tap(screen, 0);

		VideoView video = (VideoView) screen.findViewById(R.id.video_player_view);
		ShadowVideoView shadow = shadowOf(video);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.videoPlayerLayout).getVisibility());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(videos.get(0).getPath(), shadow.getVideoPath());
		// Preparation is reported by hand with a null player, and that starts playback.
		shadow.getOnPreparedListener().onPrepared(null);
		assertTrue(video.isPlaying());

		// btnPlay toggles, so pressing it on a playing video pauses it.
		click(screen, R.id.btnPlay);
		assertFalse(video.isPlaying());
		click(screen, R.id.btnNext);
		assertEquals(videos.get(1).getPath(), shadow.getVideoPath());

		// Back closes the player and brings the media grid back, rather than leaving the screen.
		screen.onBackPressed();
		assertEquals(View.GONE, screen.findViewById(R.id.videoPlayerLayout).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mediaContentLayout).getVisibility());
	}

	/** Opens the music tab and taps a track, its files known to Robolectric's MediaPlayer. */
	ShareMedia playTrack(int position) throws Exception {
		for (File track : tracks) {
			// Each track is given a 5000 ms duration, which gives the 00:05 label, and no
			// preparation delay, so playback can begin at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		}
		ShareMedia screen = open();
		click(screen, R.id.audioTab);
		waitFor("tracks listed", () -> grid(screen).getAdapter().getCount() == tracks.size());
		tap(screen, position);
		return screen;
	}

	@Test
	public void phoneModePlaysTheTappedTrackWithItsControls() throws Exception {
		ShareMedia screen = playTrack(0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.audioPlayerLayout).getVisibility());
		assertTrue(screen.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(tracks.get(0).getPath()), shadowOf(screen.mediaPlayer).getDataSource());
		assertEquals("00:05", ((TextView) screen.findViewById(R.id.songTotalDurationLabel1)).getText().toString());

		// Play toggles: the first press pauses and the second resumes.
		click(screen, R.id.btnPlay1);
		assertFalse(screen.mediaPlayer.isPlaying());
		click(screen, R.id.btnPlay1);
		assertTrue(screen.mediaPlayer.isPlaying());

		click(screen, R.id.btnNext1);
		assertTrue(screen.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(tracks.get(1).getPath()), shadowOf(screen.mediaPlayer).getDataSource());

		// Dragging the volume bar to its top sets the music stream to its maximum
		click(screen, R.id.volumeBtn1);
		View bar = screen.findViewById(R.id.VerticalSeekBar1);
		long t = SystemClock.uptimeMillis();
		// The drag ends at y 0, the top of the vertical bar, which maps to the stream's maximum
		// volume.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 0, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 0, 0));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Queue mode 4 (list repeat) goes on to the next track when one ends
		click(screen, R.id.queueShuffleBtn1);
		click(screen, R.id.queueShuffleBtn1);
		click(screen, R.id.queueShuffleBtn1);
		assertEquals("4", PreferenceManager.getDefaultSharedPreferences(app).getString("audioQueueShufflePref", ""));
		// Six seconds passes the 5000 ms end of the second track; list repeat wraps from the last
		// track back to position 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(screen.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(tracks.get(0).getPath()), shadowOf(screen.mediaPlayer).getDataSource());

		// Closing the screen releases the player
		controller.pause().stop().destroy();
		// END is the state a MediaPlayer reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.mediaPlayer).getState());
	}

	/** The accelerometer reports the given reading (m/s2) to its listeners. */
	static void sense(SensorManager sensors, Sensor accelerometer, float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {x, y, z}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// Idling lets any work the listener posts to the main thread run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shakingTogglesThePhonePlayer() throws Exception {
		// "1" switches shake control on; the screen reads it when it opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("shaking_on_off", "1").commit();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before the screen opens, so the screen has a sensor to
		// register with.
		shadowOf(sensors).addSensor(accelerometer);
		ShareMedia screen = playTrack(1);
		assertTrue(screen.mediaPlayer.isPlaying());

		// A reading of (25, 10, 9.81) has a magnitude of about 28.7 m/s2, roughly 2.9 g, so it
		// counts as a shake.
		sense(sensors, accelerometer, 25f, 10f, 9.81f);
		assertFalse(screen.mediaPlayer.isPlaying());

		// Past both debounces (ShakeDetector's 500 ms on the wall clock, ShareMedia's 1 s timer), a phone
		// lying still is no shake and the next shake plays again
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// (0, 0, 9.81) is 1 g, gravity alone, so it must leave the paused player alone.
		sense(sensors, accelerometer, 0f, 0f, 9.81f);
		assertFalse(screen.mediaPlayer.isPlaying());
		sense(sensors, accelerometer, 25f, 10f, 9.81f);
		assertTrue(screen.mediaPlayer.isPlaying());
	}
}
