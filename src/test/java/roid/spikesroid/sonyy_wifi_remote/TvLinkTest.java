/*
 * Exercises the TV link against a local FakeTv: sendCommand must return at once and post the full
 * IRCC body, the find-TV dialog's positive button lists a TV that answers the SSDP search under
 * its description name, its negative button sweeps for a host listening on port 80, and a scan
 * with no active network ends in the no-internet message. setUp points the TV address and the
 * search address at the loopback host and reports Wi-Fi as connected; setNetwork and scan are
 * static helpers any test can call between steps.
 */
package roid.spikesroid.sonyy_wifi_remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The TV link: a key sent as IRCC, finding the TV by SSDP and by the port-80 sweep, and the no-network message. */
@RunWith(RobolectricTestRunner.class)
public class TvLinkTest {
	// CustomRemote.getButtonCode's POWER key
	static final String POWER = "QAAAAEAAAAvAw==";

	@Before
	public void setUp() {
		MainActivity.appState.tvAddress = "127.0.0.1";
		MainActivity.appState.irMode = 0;
		MainActivity.searchAddress = "127.0.0.1";
		setNetwork(true);
	}

	/** Wi-Fi connected (and mobile not), or no active network at all. */
	static void setNetwork(boolean wifi) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both networks are registered by type and only the active network differs between the two
		// cases, so a lookup of Wi-Fi by type still finds it connected while getActiveNetworkInfo
		// returns null.
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : null);
	}

	/** Opens the main screen's find-TV dialog, presses one of its buttons and waits for the dialog the scan ends with. */
	static AlertDialog scan(MainActivity activity, int button) throws InterruptedException {
		activity.findViewById(R.id.menuFindTv).performClick();
		AlertDialog findTv = ShadowAlertDialog.getLatestAlertDialog();
		findTv.getButton(button).performClick();
		// The scan finishes on a background thread, so the loop drains the main looper until the
		// latest dialog is neither the find-TV dialog nor a progress dialog, or 30 s pass; it then
		// returns whatever is latest, leaving a timeout to the caller's assertions.
		long deadline = System.currentTimeMillis() + 30000;
		AlertDialog shown;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			shown = ShadowAlertDialog.getLatestAlertDialog();
		} while ((shown == findTv || shown instanceof ProgressDialog) && System.currentTimeMillis() < deadline);
		return shown;
	}

	/** The next key request the TV got, passing over reachability probes (connections without a request). */
	static FakeTv.Request nextKey(FakeTv tv) throws InterruptedException {
		FakeTv.Request request;
		do {
			request = tv.next(5);
		} while (request != null && request.irccCode() == null);
		return request;
	}

	@Test
	public void keyIsSentOffTheUiThreadAsTheFullIrccCode() throws Exception {
		try (FakeTv tv = new FakeTv()) {
			MainActivity.appState.tvPort = tv.port();
			final CountDownLatch answer = new CountDownLatch(1);
			// The reply blocks until the latch opens, for at most 5 s, so a sendCommand that
			// waited for the answer would fail the 1000 ms check below.
			tv.reply = request -> {
				try {
					answer.await(5, TimeUnit.SECONDS);
				}
				catch (InterruptedException e) {}
				return "<s:Envelope><s:Body/></s:Envelope>";
			};
			long start = System.currentTimeMillis();
			new MainActivity().sendCommand(POWER, RuntimeEnvironment.getApplication());
			assertTrue("sendCommand waited for the TV", System.currentTimeMillis() - start < 1000);
			answer.countDown();
			FakeTv.Request key = tv.next(5);
			assertNotNull("no request reached the TV", key);
			assertEquals("POST /sony/IRCC HTTP/1.1", key.line);
			assertEquals("X_SendIRCC", key.action());
			// The TV receives the code with "AAAAA" in front of the one passed to sendCommand.
			assertEquals("AAAAA" + POWER, key.irccCode());
			assertTrue(key.body, key.body.contains("<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">"));
		}
	}

	@Test
	public void discoveryListsTheTvThatAnswersTheSearch() throws Exception {
		try (FakeTv tv = new FakeTv()) {
			// Only the description request gets XML; any other request, such as a probe, gets an
			// empty body.
			tv.reply = request -> request.line.startsWith("GET /description.xml ")
					? "<?xml version=\"1.0\"?><root><device><friendlyName>Living room TV</friendlyName></device></root>" : "";
			tv.answerSsdp("/description.xml");
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			AlertDialog list = scan(activity, DialogInterface.BUTTON_POSITIVE);
			assertEquals("TV (127.0.0.1)\n\t\tLiving room TV", list.getListView().getAdapter().getItem(0));
			shadowOf(list).clickOnItem(0);
			assertEquals("127.0.0.1", MainActivity.appState.tvAddress);
		}
	}

	@Test
	public void sweepFindsThePort80HostAndPickingItMakesItTheTv() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.appState.tvAddress = null;
		try (FakeTv tv = new FakeTv(80)) {
			AlertDialog list = scan(activity, DialogInterface.BUTTON_NEGATIVE);
			assertEquals(1, list.getListView().getAdapter().getCount());
			assertEquals("TV (127.0.0.1)", list.getListView().getAdapter().getItem(0));
			shadowOf(list).clickOnItem(0);
			new MainActivity().sendCommand(POWER, activity);
			FakeTv.Request key = nextKey(tv);
			assertNotNull("the picked TV got no key", key);
			assertEquals("AAAAA" + POWER, key.irccCode());
		}
	}

	@Test
	public void wifiOnAPhoneWithoutAMobileRadioCountsAsWifi() {
		Context app = RuntimeEnvironment.getApplication();
		// With no mobile NetworkInfo registered at all, the test expects 2, the same state as
		// Wi-Fi, rather than a failure on the missing entry.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(2, new NetworkHelper(app).getWifiOrMobileState());
	}

	@Test
	public void scanWithoutNetworkSaysSo() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The network goes away only after setup, so the screen starts normally and just the scan
		// sees no active network.
		setNetwork(false);
		AlertDialog result = scan(activity, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(activity.getResources().getString(R.string.noInternet1), shadowOf(result).getMessage().toString());
	}
}
