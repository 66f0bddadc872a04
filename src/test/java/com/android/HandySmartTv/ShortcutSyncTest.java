/*
 * Checks that shortcuts flow between phone and TV as sync_client messages: the phone discovers a
 * TV and pulls its shortcuts, edits on either side are sent to the other, and the TV turns
 * installed and removed packages into shortcuts. Each test runs one side through AppHost and plays
 * the other side with Peer, over real loopback JmDNS, sockets on 1236 and 1237, and HTTP on 8089.
 * Peer's reader threads parse EOL-delimited JSON into a queue that next() drains, skipping
 * messages of other methods. stop() ends the service first and then closes everything Peer opened,
 * so the ports are free for the next test.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.ImageButton;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.network.HttpClient;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import net.handysmart.android.launcher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The phone finds the TV, connects and pulls its shortcuts; shortcut changes go both ways as
 * sync_client; the TV mirrors installed and removed packages. Each test runs one side under
 * Robolectric and plays the other side over real loopback JmDNS, sockets and HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutSyncTest {

	/**
	 * Exists only in the fake TV's shortcut list, so its appearance on the phone proves the pull
	 * worked.
	 */
	private static final String TV_ONLY = "org.example.tvonly";

	/**
	 * Set by each test and closed in stop().
	 */
	private Peer peer;

	@After
	public void stop() throws Exception {
		AppHost.stop();
		if (peer != null) {
			peer.close();
		}
	}

	@Test
	public void phoneFindsTheTvPullsItsShortcutsSyncsBothWaysAndTogglesTheLink() throws Exception {
		// The fake TV serves a one-row JSON array as its getApps answer.
		peer = Peer.tv(new JSONArray().put(row("TV only app", TV_ONLY)).toString());
		NewService service = AppHost.startService();
		Activity home = AppHost.launch();
		ImageButton state = (ImageButton) home.getActionBar().getCustomView().findViewById(R.id.stateButton);

		// The phone has to find the TV over JmDNS and connect before anything else can be checked.
		await(() -> service.getSyncedStatus() == NewService.State.CONNECTED);
		await(() -> icon(state) == R.drawable.active_monitor);
		// Nothing has been synced yet, so the first start_to_sync carries last_sync_time 0.
		assertEquals(0, peer.next("start_to_sync").getLong("last_sync_time"));
		await(() -> AppHost.texts(home).contains("TV only app"));

		// A sync_client from the TV for a known package renames the shortcut on the phone's home
		// screen.
		peer.send(row("Renamed on the TV", TV_ONLY));
		await(() -> AppHost.texts(home).contains("Renamed on the TV"));

		ContentValues values = new ContentValues();
		values.put("name", "Renamed on the phone");
		// An update through the phone's content provider must go out to the TV as a sync_client.
		home.getContentResolver().update(UriFactory.createUri("shortcuts"), values, "package = ?",
				new String[] {TV_ONLY});
		JSONObject sent = peer.next("sync_client");
		assertEquals(TV_ONLY, sent.getString("package"));
		assertEquals("Renamed on the phone", sent.getString("name"));
		// The timestamp is in milliseconds and kept as a long, so it exceeds Integer.MAX_VALUE
		// (2147483647).
		assertTrue(sent.getLong("timestamp") > Integer.MAX_VALUE);

		// A click disables the link and shows the white monitor; a second click brings it back to
		// CONNECTED.
		state.performClick();
		assertEquals(NewService.State.DISABLED, service.getSyncedStatus());
		assertEquals(R.drawable.white_monitor, icon(state));
		state.performClick();
		assertEquals(NewService.State.CONNECTED, service.getSyncedStatus());
		// A long click ends on the black monitor icon, and a further click reconnects and shows
		// the active monitor again.
		state.performLongClick();
		await(() -> icon(state) == R.drawable.black_monitor);
		state.performClick();
		await(() -> service.getSyncedStatus() == NewService.State.CONNECTED);
		await(() -> icon(state) == R.drawable.active_monitor);
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvServesItsShortcutsAppliesSyncClientAndSendsItsOwnChanges() throws Exception {
		AppHost.startService();
		// Connects a phone to the TV's 1236 and 1237 and sends start_to_sync.
		peer = Peer.phone();

		peer.send(row("Phone only app", "org.example.phoneonly"));
		// The row the phone sent is stored in the TV's shortcuts table.
		await(() -> "Phone only app".equals(name("org.example.phoneonly")));
		// getApps on 8089 lists the stored rows, the synced one and a built-in com.netflix entry
		// alike.
		Object apps = HttpClient.getHtml("http://127.0.0.1:8089?method=getApps");
		assertTrue(String.valueOf(apps), String.valueOf(apps).contains("\"name\":\"Phone only app\""));
		assertTrue(String.valueOf(apps), String.valueOf(apps).contains("\"package\":\"com.netflix"));

		ContentValues values = new ContentValues();
		values.put("name", "Renamed on the TV");
		AppHost.app().getContentResolver().update(UriFactory.createUri("shortcuts"), values,
				"package = ?", new String[] {"org.example.phoneonly"});
		// An update on the TV goes out to the phone as a sync_client.
		JSONObject sent = peer.next("sync_client");
		assertEquals("org.example.phoneonly", sent.getString("package"));
		assertEquals("Renamed on the TV", sent.getString("name"));

		// neither an update that matches no shortcut nor an insert that the table refuses is sent
		assertEquals(0, AppHost.app().getContentResolver().update(UriFactory.createUri("shortcuts"), values,
				"package = ?", new String[] {"org.example.none"}));
		// _id 1 already exists, so the insert is refused and returns null.
		ContentValues taken = new ContentValues();
		taken.put("_id", 1);
		taken.put("name", "Taken id");
		assertNull(AppHost.app().getContentResolver().insert(UriFactory.createUri("shortcuts"), taken));
		values.put("name", "Renamed again");
		AppHost.app().getContentResolver().update(UriFactory.createUri("shortcuts"), values,
				"package = ?", new String[] {"org.example.phoneonly"});
		// next skips only other methods, so a sync_client from the refused insert or the zero-row
		// update would have come before this one.
		assertEquals("Renamed again", peer.next("sync_client").getString("name"));
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvAddsAnInstalledPackageWithItsIconMarksItDeletedOnRemovalAndTellsThePhone() throws Exception {
		AppHost.startService();
		peer = Peer.phone();

		// A newly installed package is added as a shortcut named after the package, on fragment 2,
		// not deleted.
		AppHost.installPackage("org.example.added");
		JSONObject added = peer.next("sync_client");
		assertEquals("org.example.added", added.getString("package"));
		assertEquals("org.example.added", added.getString("name"));
		assertEquals(2, added.getInt("fragment"));
		assertEquals(0, added.getInt("deleted"));
		// The icon is saved in the files directory under the package name; bytes 1 to 3 of a PNG
		// file read "PNG".
		byte[] icon = Files.readAllBytes(new File(AppHost.app().getFilesDir(), "org.example.added").toPath());
		assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));

		// Removing the package marks the shortcut deleted and sends that to the phone.
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
				Uri.parse("package:org.example.added")));
		AppHost.idle(0);
		assertEquals(1, peer.next("sync_client").getInt("deleted"));

		// Installing it again clears the deleted mark.
		AppHost.installPackage("org.example.added");
		assertEquals(0, peer.next("sync_client").getInt("deleted"));

		// an adaptive launcher icon is drawn into the shortcut's icon too
		GradientDrawable layer = new GradientDrawable();
		// A solid layer of known size gives the adaptive icon something to draw.
		layer.setColor(0xFF00897B);
		layer.setSize(108, 108);
		AppHost.installPackage("org.example.adaptive", new AdaptiveIconDrawable(layer, null));
		assertEquals("org.example.adaptive", peer.next("sync_client").getString("package"));
		icon = Files.readAllBytes(new File(AppHost.app().getFilesDir(), "org.example.adaptive").toPath());
		assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));
	}

	/**
	 * A complete sync_client message with fixed fragment, order fields and timestamp; only name
	 * and package vary.
	 */
	private static JSONObject row(String name, String pack) throws JSONException {
		return new JSONObject().put("method", "sync_client").put("name", name).put("fragment", 2)
				.put("image", "").put("left_panel_previous_id", -1).put("package", pack).put("paid", 0)
				.put("previous_id", 40).put("deleted", 0).put("timestamp", 1700000000000L);
	}

	private static String name(String pack) {
		try (Cursor cursor = AppHost.app().getContentResolver().query(UriFactory.createUri("shortcuts"),
				null, "package = ?", new String[] {pack}, null)) {
			// null when no shortcut has that package.
			return cursor.getCount() == 0 ? null : cursor.getString(cursor.getColumnIndex("name"));
		}
	}

	private static int icon(ImageButton button) {
		// The resource id the button's current drawable was made from.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper until the condition holds, at most 30 s. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails once 30 s have passed; each round sleeps 100 ms and idles the main looper for 100
		// ms.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(100);
			AppHost.idle(100);
		}
	}

	/**
	 * The other device, speaking the app's socket protocol: JSON messages, each followed by the
	 * EOL line. The phone reads on 1236 and writes on 1237; the TV does the opposite.
	 */
	private static final class Peer implements Closeable {
		/**
		 * Filled by the reader threads and drained by next().
		 */
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();
		/**
		 * Copy-on-write, because accept threads add sockets while close() may be iterating.
		 */
		final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
		/**
		 * Volatile, because an accept thread sets it while the test thread reads it in send() and
		 * phone().
		 */
		volatile PrintWriter out;

		/** A TV: announced by JmDNS, taking the phone's sockets and serving getApps on 8089. */
		static Peer tv(String apps) throws IOException {
			Peer tv = new Peer();
			// Answers getApps queries with the given array and any other request with "OK".
			HttpServer web = HttpServer.create(new InetSocketAddress(8089), 0);
			web.createContext("/", exchange -> {
				byte[] body = (String.valueOf(exchange.getRequestURI().getQuery()).contains("method=getApps")
						? apps : "OK").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			web.start();
			// stop(0) is wrapped as a Closeable so close() shuts the server too.
			tv.open.add(() -> web.stop(0));
			// The TV reads what the phone writes on 1237 and writes to the phone over 1236.
			tv.accept(new ServerSocket(1237), true);
			tv.accept(new ServerSocket(1236), false);
			// Bound to loopback; the registered service on 1236 is what the phone's discovery
			// finds.
			JmDNS jmdns = JmDNS.create(InetAddress.getLoopbackAddress());
			tv.open.add(jmdns);
			jmdns.registerService(ServiceInfo.create("_smarttv._tcp.local.", "SmartTvCommunication", 1236,
					"SmartTvCommunication"));
			return tv;
		}

		/**
		 * A phone connected to the TV on this machine (its sockets open once its JmDNS is up) that
		 * has sent start_to_sync, as the phone does on connect.
		 */
		static Peer phone() throws Exception {
			Peer phone = new Peer();
			long end = System.currentTimeMillis() + 30000;
			// Loops until both sockets connect; refusals are retried every 200 ms until 30 s have
			// passed.
			while (phone.out == null) {
				try {
					Socket reading = new Socket(InetAddress.getLoopbackAddress(), 1236);
					Socket writing = new Socket(InetAddress.getLoopbackAddress(), 1237);
					phone.read(reading);
					phone.write(writing);
				} catch (IOException e) {
					assertTrue("no TV: " + e, System.currentTimeMillis() < end);
					Thread.sleep(200);
				}
			}
			// The phone opens every sync this way; the TV's reply stream starts after it.
			phone.send(new JSONObject().put("method", "start_to_sync").put("last_sync_time", 0));
			// Waits for the app to report itself connected.
			await(() -> SmartApplication.getInstance().getConnectionStatus());
			return phone;
		}

		void accept(ServerSocket server, boolean reading) {
			open.add(server);
			// Accepts without end, each socket becoming a reader or the current writer; closing
			// the server throws and ends the thread.
			new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						if (reading) {
							read(socket);
						} else {
							write(socket);
						}
					}
				} catch (IOException e) {
					// closed
				}
			}).start();
		}

		void write(Socket socket) throws IOException {
			open.add(socket);
			// A later accepted socket replaces the writer used by send().
			out = new PrintWriter(socket.getOutputStream(), true);
		}

		void read(Socket socket) throws IOException {
			open.add(socket);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			new Thread(() -> {
				// Lines are joined until an EOL line, then parsed as one JSON message; a parse
				// error or a closed stream ends the thread.
				StringBuilder message = new StringBuilder();
				try {
					for (String line; (line = in.readLine()) != null;) {
						if (line.equals(Constants.EOL)) {
							received.add(new JSONObject(message.toString()));
							message.setLength(0);
						} else {
							message.append(line);
						}
					}
				} catch (IOException | JSONException e) {
					// closed
				}
			}).start();
		}

		void send(JSONObject message) {
			// Each message is followed by the EOL line the app's reader waits for.
			out.println(message);
			out.println(Constants.EOL);
		}

		/** The next received message with this method (others are skipped), waited for at most 30 s. */
		JSONObject next(String method) throws Exception {
			JSONObject[] found = new JSONObject[1];
			await(() -> {
				// Stops at the first matching message; the non-matching ones it passed are dropped
				// from the queue.
				for (JSONObject message; found[0] == null && (message = received.poll()) != null;) {
					if (method.equals(message.optString("method"))) {
						found[0] = message;
					}
				}
				return found[0] != null;
			});
			return found[0];
		}

		@Override
		public void close() throws IOException {
			// Closes servers, sockets and JmDNS in the order they were opened.
			for (Closeable closeable : open) {
				closeable.close();
			}
		}
	}
}
