package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/** Media to the TV (ShareMedia): the renderer search, the app's file server and the DLNA control of the TV. */
@RunWith(RobolectricTestRunner.class)
public class MediaTvTest {
	/**
	 * setUp stores these as the allshare_* links, so the app posts its actions and reads the
	 * volume range at these paths on the fake TV.
	 */
	static final String AV = "/AVTransport/control", RC = "/RenderingControl/control", SCPD = "/RenderingControl/scpd.xml";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Context context;
	FakeTv tv;
	/**
	 * Each test instance starts with no media; the field is volatile so a state written on the
	 * thread that answers the TV's requests is seen by the thread that reads it next.
	 */
	volatile String state = "NO_MEDIA_PRESENT";
	ActivityController<ShareMedia> controller;
	/**
	 * Only await fills this, in arrival order, so assertions on it see the control actions without
	 * the Get polling.
	 */
	final List<String> actions = new ArrayList<>();

	/** The phone's media store: rows the test inserts, returned for queries on the same URI, sorted by the named column. */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Static, so the provider instance Robolectric creates and the test see the same rows; it
		 * is keyed by URI path and cleared in setUp so rows from one test never show up in the
		 * next.
		 */
		static final Map<String, List<ContentValues>> rows = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			List<ContentValues> list = rows.computeIfAbsent(uri.getPath(), path -> new ArrayList<>());
			list.add(values);
			// The row needs an "_id" value, because getAsLong would return null and unboxing it
			// would throw; addToMediaStore always sets one.
			return ContentUris.withAppendedId(uri, values.getAsLong("_id"));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A copy is sorted so the stored order stays as inserted; a path with no rows gives an
			// empty cursor.
			List<ContentValues> list = new ArrayList<>(rows.getOrDefault(uri.getPath(), new ArrayList<>()));
			if (sortOrder != null) {
				// Only the first word of the sort order is used as the column, and rows come out
				// largest first whatever direction word follows: rows with ids 2 and 1 put id 2 at
				// grid position 0.
				String column = sortOrder.split(" ")[0];
				list.sort((a, b) -> Long.compare(b.getAsLong(column), a.getAsLong(column)));
			}
			// The projection must be non-null; a projected column that the row lacks comes out as
			// null.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues values : list) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = values.get(projection[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * The renderer's answers, from its transport state: GetTransportInfo, GetPositionInfo (position 0:00:05 of 0:01:00),
	 * GetVolume (20), and the RenderingControl SCPD (maximum volume 50). Like a TV on Wi-Fi it takes 100 ms to answer an action.
	 */
	String renderer(FakeTv.Request request) throws Exception {
		String action = request.action(), reply = "";
		// A request without a SOAP action, such as the GET of the SCPD, gets the volume range
		// description.
		if (action == null) {
			return "<scpd><serviceStateTable><stateVariable><name>Volume</name><dataType>ui2</dataType><allowedValueRange>"
					+ "<minimum>0</minimum><maximum>50</maximum><step>1</step></allowedValueRange></stateVariable></serviceStateTable></scpd>";
		} else if (action.equals("SetAVTransportURI") || action.equals("Stop")) {
			// Both SetAVTransportURI and Stop leave the TV stopped, so a later GetTransportInfo
			// tells the app nothing is playing until Play arrives.
			state = "STOPPED";
		} else if (action.equals("Play")) {
			state = "PLAYING";
		} else if (action.equals("Pause")) {
			state = "PAUSED_PLAYBACK";
		} else if (action.equals("GetTransportInfo")) {
			// The reply reflects the state at the moment of the request, which is what play/pause
			// in the player test relies on to choose Pause and then Play.
			reply = "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus>";
		} else if (action.equals("GetPositionInfo")) {
			reply = "<Track>1</Track><TrackDuration>0:01:00</TrackDuration><RelTime>0:00:05</RelTime>";
		} else if (action.equals("GetVolume")) {
			reply = "<CurrentVolume>20</CurrentVolume>";
		}
		Thread.sleep(100);
		// The response element echoes the action name; actions without a case above, such as Seek
		// or SetVolume, get an empty response body.
		return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
				+ "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" + reply + "</u:" + action + "Response></s:Body></s:Envelope>";
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		tv = new FakeTv();
		// Every request to the default TV is answered by renderer(), which also tracks its
		// transport state.
		tv.reply = this::renderer;
		MediaStoreRows.rows.clear();
		// Under the authority "media" the MediaStore content URIs resolve to MediaStoreRows.
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");
		shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// The phone is on Wi-Fi (no mobile data) at 127.0.0.1
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is both registered by type and made the active network, while mobile is registered
		// as disconnected.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the address with its lowest byte first, so this value reads as 127.0.0.1.
		dhcp.ipAddress = 0x0100007F;
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		// These MainActivity fields are static and outlive a test in the same process, so they are
		// reset here; the device ip and port are set to "NULL" as the app uses it.
		MainActivity.searchAddress = "127.0.0.1";
		MainActivity.appState.themeSetting = "3";
		MainActivity.dlnaDevice.ip = "NULL";
		MainActivity.dlnaDevice.port = "NULL";
		// The renderer chosen earlier (allshare_* preferences); the first-run tips are already seen
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("allshare_ip", "127.0.0.1")
				.putString("allshare_port", "" + tv.port())
				.putString("allshare_av_link", AV)
				.putString("allshare_render_link", RC)
				.putString("allshare_maxvol_link", SCPD)
				.putString("allshare_device", "Test TV")
				.putString("deviceBtn_tool_tip", "1")
				.putString("toolTipCountPref", "1")
				.commit();
	}

	@After
	public void tearDown() throws Exception {
		// The controller is null when a test never called start(), and then only the fake TV is
		// closed.
		if (controller != null) {
			ShareMedia screen = controller.get();
			// connectedFlag is zeroed before closeSockets is called, in this order.
			screen.connectedFlag = 0;
			screen.closeSockets();
		}
		tv.close();
	}

	// ---- helpers ----

	File jpeg(String name, int color) throws Exception {
		// An 8 by 8 JPEG of one ARGB colour is enough for the tests to tell two photos apart byte
		// for byte.
		File file = new File(folder.getRoot(), name);
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A media file of some bytes, with its length in the phone's metadata. */
	File clip(String name, int size, String durationMs) throws Exception {
		File file = new File(folder.getRoot(), name);
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Each byte is i*7 cut to 8 bits, so slices taken at different offsets differ and a
			// wrong Range start shows up in assertArrayEquals.
			data[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), data);
		// The duration is registered under the file's URI, so the app reading this file's metadata
		// gets durationMs as a string of milliseconds.
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(file)),
				MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
		return file;
	}

	void addToMediaStore(Uri table, File file, long id) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_data", file.getPath());
		// datetaken equals the id, so the provider's sort on either column puts higher ids first.
		values.put("datetaken", id);
		context.getContentResolver().insert(table, values);
	}

	/** Opens the screen after the defaults that MainActivity writes. */
	ShareMedia start() {
		// Passing true makes the defaults apply again for each test.
		PreferenceManager.setDefaultValues(context, R.xml.preference_settings, true);
		// setup() runs the activity through create, start and resume.
		controller = Robolectric.buildActivity(ShareMedia.class, new Intent(context, ShareMedia.class)).setup();
		return controller.get();
	}

	void waitFor(BooleanSupplier condition) throws Exception {
		// Gives up after 10 seconds; in between it runs the main looper's queued work so results
		// posted from background threads reach the views.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next request for the action, idling the screen meanwhile; the actions passed on the way are kept in order. */
	FakeTv.Request await(String action) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			// Polling with a 20 ms timeout leaves the loop free to idle the looper between
			// requests.
			FakeTv.Request request = tv.requests.poll(20, TimeUnit.MILLISECONDS);
			// Actions named Get… and requests without an action are left out: after Stop,
			// GetTransportInfo, SetAVTransportURI the list holds Stop, SetAVTransportURI.
			if (request != null && request.action() != null && !request.action().startsWith("Get")) {
				actions.add(request.action());
			}
			// Earlier requests for other actions are consumed on the way, so a later await can
			// only see requests that came after this one.
			if (request != null && action.equals(request.action())) {
				return request;
			}
		}
		// The message lists the actions seen so far, which shows where the expected sequence went
		// off course.
		throw new AssertionError("no " + action + " request; got " + actions);
	}

	/** Lets the seconds pass on the screen's clock, in steps, so that the work they start off the screen keeps pace. */
	void elapse(int seconds) throws Exception {
		// Each step moves the looper clock 100 ms and sleeps 10 ms of real time: elapse(6) is 60
		// steps, 6 s of screen time for about 0.6 s of wall time.
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Taps the grid item at position once the grid shows it. */
	void tap(ShareMedia screen, int position) throws Exception {
		GridView grid = screen.findViewById(R.id.grid);
		// Waiting first avoids tapping before the media query has filled the adapter.
		waitFor(() -> grid.getCount() > position);
		// A fresh item view from the adapter stands in for the on-screen child, which the click
		// listener receives as its view.
		View item = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(item, position, position);
	}

	static Document xml(String text) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS("*", …) to match prefixed DIDL
		// elements such as dc:title.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
	}

	static String currentUri(FakeTv.Request request) {
		// The non-greedy group takes the first CurrentURI element; the body is the failure message
		// when none is found.
		Matcher m = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>").matcher(request.body);
		assertTrue(request.body, m.find());
		return m.group(1);
	}

	/** GET of a URL from the app's server; returns the head (status line and headers) and the body. */
	static Object[] fetch(String url, String range) throws Exception {
		Uri uri = Uri.parse(url);
		try (Socket socket = new Socket(uri.getHost(), uri.getPort())) {
			// If the server does not close the connection, readAllBytes gives up after 5 seconds
			// with a timeout exception.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write(("GET " + uri.getPath() + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + uri.getPort() + "\r\n"
					+ (range == null ? "" : "Range: " + range + "\r\n") + "\r\n").getBytes(StandardCharsets.US_ASCII));
			// The whole response is read until the server closes the socket.
			byte[] all = socket.getInputStream().readAllBytes();
			// ISO-8859-1 maps each byte to one char, so the index of the blank line in the text is
			// also its byte offset in all.
			String text = new String(all, StandardCharsets.ISO_8859_1);
			int end = text.indexOf("\r\n\r\n");
			// The head excludes the terminating CRLF pair, and the body starts 4 bytes after it.
			return new Object[] {text.substring(0, end), Arrays.copyOfRange(all, end + 4, all.length)};
		}
	}

	void touch(View view, int action, float x, float y) {
		// Down time and event time are the same instant and meta state is 0; the event is recycled
		// after dispatch.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	// ---- tests ----

	@Test
	public void photoTappedInTheGridPlaysOnTheTv() throws Exception {
		File photo = jpeg("beach.jpg", 0xff2090ea);
		addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, 1);
		ShareMedia screen = start();

		tap(screen, 0);
		// currentUri reads the media URL the app handed the TV.
		String url = currentUri(await("SetAVTransportURI"));
		await("Play");
		// Tapping a photo first stops the TV, then sets the URI and plays.
		assertEquals(Arrays.asList("Stop", "SetAVTransportURI", "Play"), actions);
		// The expected URL is on port 10043, under /dlna/image/, with an eight-digit id beginning
		// with 4.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:10043/dlna/image/4\\d{7}"));

		Object[] reply = fetch(url, null);
		assertTrue((String) reply[0], ((String) reply[0]).startsWith("HTTP/1.1 200 OK"));
		assertTrue((String) reply[0], ((String) reply[0]).contains("Content-Type: image/jpeg"));
		// The served body must be the JPEG file unchanged.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), (byte[]) reply[1]);
	}

	@Test
	public void videoTappedPlaysOnTheTvAndItsTimeIsShown() throws Exception {
		File video = clip("holiday.mp4", 5000, "60000");
		addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 1);
		ShareMedia screen = start();
		// Switching to the video tab makes the grid list the video rows.
		screen.findViewById(R.id.videoTab).performClick();

		tap(screen, 0);
		String url = currentUri(await("SetAVTransportURI"));
		await("Play");
		assertEquals(Arrays.asList("Stop", "SetAVTransportURI", "Play"), actions);
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:10043/dlna/media/4\\d{7}"));

		// A request from byte 1000 of the 5000-byte clip must give 206 with range 1000-4999/5000
		// and the last 4000 bytes.
		Object[] reply = fetch(url, "bytes=1000-");
		String head = (String) reply[0];
		assertTrue(head, head.startsWith("HTTP/1.1 206 Partial Content"));
		assertTrue(head, head.contains("Content-Type: video/mp4") && head.contains("Content-Range: bytes 1000-4999/5000"));
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(video.toPath()), 1000, 5000), (byte[]) reply[1]);

		// The position polling shows the TV's elapsed and total time
		TextView elapsed = screen.findViewById(R.id.songCurrentDurationLabel), total = screen.findViewById(R.id.songTotalDurationLabel);
		// The labels come from the renderer's GetPositionInfo (RelTime 0:00:05, TrackDuration
		// 0:01:00), not from the clip's own metadata.
		waitFor(() -> total.getText().toString().equals("01:00"));
		assertEquals("00:05 / ", elapsed.getText().toString());
	}

	@Test
	public void playerControlsPauseSeekSetTheVolumeAndStop() throws Exception {
		addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip("holiday.mp4", 5000, "60000"), 1);
		// With ids 1 and 0, holiday.mp4 is grid position 0 and party.mp4 comes after it, which
		// Next sends later.
		addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip("party.mp4", 5000, "60000"), 0);
		ShareMedia screen = start();
		screen.findViewById(R.id.videoTab).performClick();
		tap(screen, 0);
		await("Play");

		// Opening the player reads the volume: 20 of the SCPD's maximum 50
		TextView level = screen.findViewById(R.id.volumeLevelText);
		waitFor(() -> level.getText().toString().equals("20"));

		// Play/pause asks the TV's state first: playing, so Pause; then paused, so Play
		screen.findViewById(R.id.btnPlay).performClick();
		await("Pause");
		screen.findViewById(R.id.btnPlay).performClick();
		await("Play");

		// Forward: 30 s on from the TV's position 0:00:05
		screen.findViewById(R.id.btnForward).performClick();
		String seek = await("Seek").body;
		// Forward adds 30 s to the TV's RelTime of 0:00:05, giving the REL_TIME target 00:00:35.
		assertTrue(seek, seek.contains(">REL_TIME</Unit>") && seek.contains(">00:00:35</Target>"));

		// The seek bar: released at half of the one-minute clip
		SeekBar bar = screen.findViewById(R.id.seekbar);
		// The total must be known before the seek bar's position can be turned into a time.
		waitFor(() -> ((TextView) screen.findViewById(R.id.songTotalDurationLabel)).getText().toString().equals("01:00"));
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
		// The target scales the bar's progress on the 60-second clip: progress 50 gives 60 * 50 /
		// 100 = 30, so "00:00:30".
		String target = String.format("00:00:%02d", 60 * bar.getProgress() / 100);
		assertTrue(await("Seek").body.contains(">" + target + "</Target>"));

		// The volume bar: the level it is let go at goes to the TV
		screen.findViewById(R.id.volumeBtn).performClick();
		VerticalSeekBar volume = screen.findViewById(R.id.VerticalSeekBar);
		// Touches need a laid-out bar, so the test waits for a height.
		waitFor(() -> volume.getHeight() > 0);
		touch(volume, MotionEvent.ACTION_DOWN, 1, volume.getHeight() / 2f);
		touch(volume, MotionEvent.ACTION_MOVE, 1, volume.getHeight() / 4f);
		touch(volume, MotionEvent.ACTION_UP, 1, volume.getHeight() / 4f);
		// The level sent is the progress scaled to the SCPD maximum of 50 and rounded: progress 75
		// gives 37.5, sent as 38.
		int desired = Math.round(50 * volume.getProgress() / 100f);
		assertTrue(await("SetVolume").body.contains(">" + desired + "</DesiredVolume>"));
		// The volume label follows the level that was sent.
		assertEquals("" + desired, level.getText().toString());

		// Next, before the TV has fetched this clip, sends the next one
		screen.findViewById(R.id.btnNext).performClick();
		assertTrue(currentUri(await("SetAVTransportURI")).contains("/dlna/media/"));
		await("Play");

		// Back from the player stops the TV
		screen.onBackPressed();
		await("Stop");
	}

	@Test
	public void trackTappedPlaysOnTheTvWithItsArtThenTheNextTrack() throws Exception {
		// The first track's metadata says 200000 ms, yet the labels later show the renderer's
		// 01:00.
		File first = clip("morning.mp3", 3000, "200000"), second = clip("evening.m4a", 2000, "180000");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(first)),
				MediaMetadataRetriever.METADATA_KEY_TITLE, "Café & Crème");
		// With ids 2 and 1, morning.mp3 is list position 0 and evening.m4a follows it.
		addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, first, 2);
		addToMediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, second, 1);
		ShareMedia screen = start();
		screen.findViewById(R.id.audioTab).performClick();

		tap(screen, 0);
		FakeTv.Request set = await("SetAVTransportURI");
		String url = currentUri(set);
		await("Play");
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:10043/dlna/audio/4\\d{7}"));
		// The TV reads the body as XML, then the track's DIDL inside it as XML again
		Document didl = xml(xml(set.body).getElementsByTagName("CurrentURIMetaData").item(0).getTextContent());
		assertEquals("Café & Crème", didl.getElementsByTagNameNS("*", "title").item(0).getTextContent());
		// The album art is served at the track URL plus "/thumbnail".
		assertEquals(url + "/thumbnail", didl.getElementsByTagNameNS("*", "albumArtURI").item(0).getTextContent());
		waitFor(() -> ((TextView) screen.findViewById(R.id.title)).getText().toString().contains("Café & Crème"));

		Object[] art = fetch(url + "/thumbnail", null);
		assertTrue((String) art[0], ((String) art[0]).startsWith("HTTP/1.1 200 OK") && ((String) art[0]).contains("Content-Type: image/jpeg"));
		// Content-Length must match the bytes actually read, and the art must not be empty.
		assertTrue((String) art[0], ((String) art[0]).contains("Content-Length: " + ((byte[]) art[1]).length) && ((byte[]) art[1]).length > 0);
		Object[] reply = fetch(url, "bytes=100-");
		// Bytes 100 onward of the 3000-byte track: 206 with range 100-2999/3000 and content type
		// audio/mpeg.
		assertTrue((String) reply[0], ((String) reply[0]).startsWith("HTTP/1.1 206 Partial Content")
				&& ((String) reply[0]).contains("Content-Type: audio/mpeg") && ((String) reply[0]).contains("Content-Range: bytes 100-2999/3000"));
		assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(first.toPath()), 100, 3000), (byte[]) reply[1]);

		// Next, once the TV has played 5 s of this one
		waitFor(() -> ((TextView) screen.findViewById(R.id.songTotalDurationLabel1)).getText().toString().equals("01:00"));
		screen.findViewById(R.id.btnNext1).performClick();
		set = await("SetAVTransportURI");
		String next = currentUri(set);
		await("Play");
		assertNotEquals(url, next);
		// The .m4a track is announced to the TV as audio/mp4.
		assertTrue(set.body, set.body.contains("protocolInfo=\"http-get:*:audio/mp4:"));
		assertArrayEquals(Files.readAllBytes(second.toPath()), (byte[]) fetch(next, "bytes=0-")[1]);

		// The first track tapped again in the list, once the last request is done, is served in place of the second
		waitFor(() -> screen.playerRequestBusy == 0);
		tap(screen, 0);
		String again = currentUri(await("SetAVTransportURI"));
		await("Play");
		// The new URL must serve the first track's bytes, not the second's.
		assertArrayEquals(Files.readAllBytes(first.toPath()), (byte[]) fetch(again, "bytes=0-")[1]);
	}

	@Test
	public void slideshowSendsTheSelectedPhotosOneAfterAnother() throws Exception {
		File first = jpeg("first.jpg", 0xffff0000), second = jpeg("second.jpg", 0xff0000ff);
		addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, first, 2);
		addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, second, 1);
		ShareMedia screen = start();
		GridView grid = screen.findViewById(R.id.grid);
		// Both photos must be in the grid before one can be long-pressed.
		waitFor(() -> grid.getCount() == 2);

		// Long-press one photo, tap the other, then the DLNA button
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		tap(screen, 1);
		View dlna = screen.findViewById(R.id.dlnaLongClick);
		assertEquals(View.VISIBLE, dlna.getVisibility());
		dlna.performClick();

		// A short step of the looper clock starts the slideshow's first send.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		String url = currentUri(await("SetAVTransportURI"));
		await("Play");
		assertArrayEquals(Files.readAllBytes(first.toPath()), (byte[]) fetch(url, null)[1]);

		// Six seconds later the second photo
		elapse(6);
		String next = currentUri(await("SetAVTransportURI"));
		await("Play");
		assertNotEquals(url, next);
		assertArrayEquals(Files.readAllBytes(second.toPath()), (byte[]) fetch(next, null)[1]);
		TextView name = ShadowDialog.getLatestDialog().findViewById(R.id.currentImageName);
		// The dialog names the current photo with its place in the selection, 2 of 2.
		assertEquals("second.jpg   (2/2)", name.getText().toString());

		// After the last one the show ends and stops the TV
		elapse(6);
		await("Stop");
		// Each photo costs Stop, SetAVTransportURI, Play, and the show ends with one more Stop.
		assertEquals(Arrays.asList("Stop", "SetAVTransportURI", "Play", "Stop", "SetAVTransportURI", "Play", "Stop"), actions);
	}

	@Test
	public void searchFindsTheRendererAndItsLinksAreUsed() throws Exception {
		// Without a saved renderer address the screen has to search for one.
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove("allshare_ip").remove("allshare_port").commit();
		addToMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, jpeg("beach.jpg", 0xff2090ea), 1);
		try (FakeTv found = new FakeTv()) {
			// The description is only returned for the GET of /dmr/desc.xml; any other request
			// gets an empty SOAP body, so the SCPD names no volume range.
			found.reply = request -> request.line.startsWith("GET /dmr/desc.xml") ? "<?xml version=\"1.0\"?><root><device>"
					+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Living Room TV</friendlyName><serviceList>"
					+ "<service><serviceType>urn:schemas-upnp-org:service:RenderingControl:1</serviceType><SCPDURL>rc/scpd.xml</SCPDURL>"
					+ "<controlURL>/dmr/rc/control</controlURL></service>"
					+ "<service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType><SCPDURL>av/scpd.xml</SCPDURL>"
					+ "<controlURL>/dmr/av/control</controlURL></service></serviceList></device></root>" : "<s:Envelope><s:Body/></s:Envelope>";
			// Search answers point to the description at /dmr/desc.xml on this second fake TV.
			found.answerSsdp("/dmr/desc.xml");
			ShareMedia screen = start();
			View wait = screen.findViewById(R.id.myWait);
			TextView label = screen.findViewById(R.id.MedButtonSS);

			waitFor(() -> label.getText().toString().equals("DLNA Device\nLiving Room TV"));
			assertEquals(View.GONE, wait.getVisibility());
			assertEquals(View.VISIBLE, label.getVisibility());
			// The relative SCPDURL "rc/scpd.xml" is expected as "/dmr/rc/scpd.xml", that is,
			// relative to the description's directory, while the absolute control URLs are kept as
			// they are.
			assertEquals(Arrays.asList("127.0.0.1", "" + found.port(), "/dmr/av/control", "/dmr/rc/control", "/dmr/rc/scpd.xml", "Living Room TV"),
					Arrays.asList(MainActivity.dlnaDevice.ip, MainActivity.dlnaDevice.port, MainActivity.dlnaDevice.avTransportLink,
							MainActivity.dlnaDevice.renderingControlLink, MainActivity.dlnaDevice.maxVolumeLink, MainActivity.dlnaDevice.deviceName));
			assertEquals("" + found.port(), PreferenceManager.getDefaultSharedPreferences(context).getString("allshare_port", null));
			assertEquals("/dmr/rc/scpd.xml", PreferenceManager.getDefaultSharedPreferences(context).getString("allshare_maxvol_link", null));
			// Its description names no volume range: 100 steps
			assertEquals(100, screen.getMaxVolume("http://127.0.0.1:" + found.port() + "/dmr/rc/scpd.xml"));

			// A photo tapped now goes to the renderer found
			tap(screen, 0);
			long deadline = System.currentTimeMillis() + 10000;
			FakeTv.Request request;
			// await reads only the default TV, so this loop idles the screen and polls the found
			// renderer itself, with its own 10-second limit.
			do {
				shadowOf(Looper.getMainLooper()).idle();
				request = found.next(0);
				assertTrue("no SetAVTransportURI", System.currentTimeMillis() < deadline);
			} while (request == null || !"SetAVTransportURI".equals(request.action()));
			// The action must go to the AVTransport control URL from the description.
			assertTrue(request.line, request.line.startsWith("POST /dmr/av/control "));
		}
	}

	@Test
	public void videoIsNotSentWhenTooShortOrTheTvIsUnreachable() throws Exception {
		// With ids 2 and 1, the 3-second blink.mp4 is position 0 and holiday.mp4 is position 1.
		addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip("blink.mp4", 1000, "3000"), 2);
		addToMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip("holiday.mp4", 5000, "60000"), 1);
		ShareMedia screen = start();
		screen.findViewById(R.id.videoTab).performClick();

		// A clip of 3 s or less: the TV is only stopped, and the user told why
		tap(screen, 0);
		// A 3000 ms clip is refused: the TV gets only Stop, with no URI or Play.
		await("Stop");
		// The toast shows the duration as 00:03, with two spaces after the colon.
		waitFor(() -> "Very small clip to play (Duration:  00:03)".equals(ShadowToast.getTextOfLatestToast()));
		screen.onBackPressed();
		await("Stop");
		// The second Stop comes from leaving the player with Back.
		assertEquals(Arrays.asList("Stop", "Stop"), actions);

		// The TV gone: the player closes again
		tv.close();
		tap(screen, 1);
		View list = screen.findViewById(R.id.mediaContentLayout), player = screen.findViewById(R.id.videoPlayerLayout);
		// The player opens at once on the tap and is expected to close again, showing the list,
		// once the TV cannot be reached.
		assertEquals(View.VISIBLE, player.getVisibility());
		waitFor(() -> list.getVisibility() == View.VISIBLE && player.getVisibility() == View.GONE);
	}
}

