package roid.spikesroid.sonyy_wifi_remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * A TV for tests: an HTTP server on 127.0.0.1 that records every request and answers with {@link #reply}. Each
 * connection is answered on its own thread, as a TV does.
 */
public class FakeTv implements AutoCloseable {
	/** One request as received: its first line, its headers and its body. */
	public static class Request {
		public final String line, headers, body;

		Request(String line, String headers, String body) {
			this.line = line;
			this.headers = headers;
			this.body = body;
		}

		/** The IRCC code of a key request, or null. */
		public String irccCode() {
			int start = body.indexOf("<IRCCCode>"), end = body.indexOf("</IRCCCode>");
			return start < 0 || end < 0 ? null : body.substring(start + 10, end);
		}

		/** The SOAP action named in the SOAPAction header, e.g. "Play", or null. */
		public String action() {
			for (String h : headers.split("\r\n")) {
				if (h.toLowerCase().startsWith("soapaction:")) {
					return h.substring(h.indexOf('#') + 1).replace("\"", "").trim();
				}
			}
			return null;
		}
	}

	/** The answers to the requests, picked by SOAP action; the body the server sends back. */
	public interface Reply {
		String body(Request request) throws Exception;
	}

	public final ServerSocket server;
	public final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<>();
	private DatagramSocket ssdp;
	public volatile Reply reply = request -> "<s:Envelope><s:Body/></s:Envelope>";

	public FakeTv() throws Exception {
		this(0);
	}

	public FakeTv(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this::serve, "FakeTv");
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers SSDP searches sent to 127.0.0.1:1900 with this TV's description at the given path, until closed. */
	public void answerSsdp(String descriptionPath) throws Exception {
		ssdp = new DatagramSocket(1900, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[2048];
			while (!ssdp.isClosed()) {
				try {
					DatagramPacket search = new DatagramPacket(buffer, buffer.length);
					ssdp.receive(search);
					String st = "ssdp:all";
					for (String h : new String(buffer, 0, search.getLength(), StandardCharsets.US_ASCII).split("\r\n")) {
						if (h.toUpperCase().startsWith("ST:")) {
							st = h.substring(3).trim();
						}
					}
					byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nST: " + st + "\r\nUSN: uuid:fake-tv::" + st
							+ "\r\nLOCATION: http://127.0.0.1:" + port() + descriptionPath + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
					ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
				} catch (Exception e) {
					// closed, or a search that could not be answered
				}
			}
		}, "FakeTv-ssdp");
		thread.setDaemon(true);
		thread.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** Points the app's TV link (MainActivity.appState) at this fake TV. */
	public void linkApp() {
		MainActivity.appState.tvAddress = "127.0.0.1";
		MainActivity.appState.tvPort = port();
	}

	/** The next request, waiting up to the given seconds; null when none came. */
	public Request next(int seconds) throws InterruptedException {
		return requests.poll(seconds, TimeUnit.SECONDS);
	}

	/** Runs the main looper for the given time, collecting the key codes this TV received. */
	public List<String> codesWithin(long millis) throws Exception {
		List<String> codes = new ArrayList<>();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Request r = next(0);
			if (r == null) {
				Thread.sleep(10);
			} else {
				codes.add(r.irccCode());
			}
		}
		return codes;
	}

	/** Puts the phone on Wi-Fi, through Robolectric's connectivity shadow. */
	public static void phoneOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	private void serve() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> answer(socket)).start();
			} catch (Exception e) {
				// closed
			}
		}
	}

	private void answer(Socket socket) {
		try (socket) {
			socket.setSoTimeout(5000);
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					break;
				}
				head.write(b);
			}
			String text = head.toString("ISO-8859-1");
			int length = 0;
			for (String h : text.split("\r\n")) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			for (int n = 0; n < length; ) {
				int r = in.read(body, n, length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			int lineEnd = Math.max(text.indexOf("\r\n"), 0);
			Request request = new Request(text.substring(0, lineEnd), text.substring(lineEnd), new String(body, StandardCharsets.UTF_8));
			requests.add(request);
			byte[] answer = reply.body(request).getBytes(StandardCharsets.UTF_8);
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: " + answer.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			// a client that went away
		}
	}

	@Override
	public void close() throws Exception {
		server.close();
		if (ssdp != null) {
			ssdp.close();
		}
	}
}
