/*
 * Drives the launcher under Robolectric through the settings screen, Wi-Fi Direct peer listing and
 * group forming, the TV's reaction to connectivity broadcasts, the shutdown of its command thread
 * and port 8089 web server, and start at boot. Each test starts NewService through AppHost, and
 * stop() tears it down afterwards. Wi-Fi Direct state sits in static fields of the P2pHost shadow,
 * which resetP2p clears before every test so that no channel, peer list or connected device
 * carries over. sendGroupFormed plays the system's group-formed broadcast. waitFor, connect and
 * accepts poll real loopback sockets while pumping the main looper with AppHost.idle, so the fixed
 * ports 1234, 1235 and 8089 must be free on the machine.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.HandySmartTv.activities.PrefActivity;
import com.android.HandySmartTv.activities.ServiceDialog;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.WiFiDirectDevicesDialog;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.host.P2pHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.network.ClientSocketWorker;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen, Wi-Fi Direct on both sides, start at boot and the network receivers.
 * Wi-Fi Direct runs on Robolectric's WifiP2pManager shadow; the P2P broadcasts come from here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2pHost.class)
public class SettingsAndNetworkTest {

	/**
	 * Static fields outlive a test in the same JVM, so P2pHost's channel, peers and connected
	 * device are reset here before each test.
	 */
	@Before
	public void resetP2p() {
		P2pHost.channel = null;
		P2pHost.peers = new WifiP2pDeviceList();
		P2pHost.connected = null;
	}

	/**
	 * Runs after failures too, so every test begins with no service left from the one before.
	 */
	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	public void darkThemeChosenInSettingsDarkensTheHomeScreen() {
		AppHost.startService();
		Activity home = AppHost.launch();
		// Before any theme is picked, the home background is built from the light pattern
		// resource.
		assertEquals(R.drawable.backgroun_pattern, background(home));

		PreferenceActivity settings = openSettings(home);
		clickPreference(settings, "key_theme");
		AlertDialog themes = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the second entry (index 1) makes SmartApplication report the theme value "1",
		// which the next assertion reads back.
		shadowOf(themes).clickOnItem(1);
		AppHost.idle(0);
		assertEquals("1", SmartApplication.getInstance().isThemeBlack());

		// Back must return to the same home instance, which then has to show the dark pattern
		// without being created again.
		assertEquals(home, AppHost.back());
		assertEquals(R.drawable.backgroun_pattern_dark, background(home));
	}

	@Test
	public void wifiDirectListsThePeersAndConnectsToThePickedOne() throws Exception {
		NewService service = AppHost.startService();
		Activity home = AppHost.launch();
		PreferenceActivity settings = openSettings(home);
		// Turning on the Wi-Fi Direct preference must register a receiver for the peers-changed
		// broadcast, which is how the fake peer list below reaches the app.
		clickPreference(settings, "key_wifi_direct");
		assertTrue(shadowOf(AppHost.app()).hasReceiverForIntent(
				new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)));
		// Back to home, whose fragment manager is where the devices dialog is looked up below.
		AppHost.back();

		WifiP2pDevice tv = new WifiP2pDevice();
		tv.deviceName = "Living room TV";
		tv.deviceAddress = "02:00:00:00:00:01";
		tv.status = WifiP2pDevice.AVAILABLE;
		// The same one-device list goes into P2pHost.peers and into the broadcast's extra.
		P2pHost.peers = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(List.of(tv)));
		AppHost.app().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, P2pHost.peers));
		// Lets the receiver run and the devices dialog fill its list.
		AppHost.idle(100);

		WiFiDirectDevicesDialog dialog = (WiFiDirectDevicesDialog)
				home.getFragmentManager().findFragmentByTag(WiFiDirectDevicesDialog.TAG);
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.dialog_wifi_devices_list);
		assertEquals(1, list.getAdapter().getCount());
		TextView row = (TextView) list.getAdapter().getView(0, null, list)
				.findViewById(android.R.id.text1);
		assertEquals("Living room TV", row.getText().toString());
		// Clicking the only row must make the app ask the manager to connect; P2pHost records that
		// device, whose address is compared next.
		shadowOf(list).performItemClick(0);
		assertEquals(tv.deviceAddress, P2pHost.connected.deviceAddress);

		// The TV, group owner at this machine's loopback address, writes on 1234 and reads on 1235.
		try (ServerSocket tvWrites = new ServerSocket(1234); ServerSocket tvReads = new ServerSocket(1235)) {
			// Bounds each accept to 20 s, so a device that never dials fails the test instead of
			// hanging it.
			tvWrites.setSoTimeout(20000);
			tvReads.setSoTimeout(20000);
			// As a group member rather than the owner, the app has to dial the owner at the
			// loopback address on both ports.
			sendGroupFormed(false);
			try (Socket a = tvWrites.accept(); Socket b = tvReads.accept()) {
				ImageView state = (ImageView) home.getActionBar().getCustomView().findViewById(R.id.stateButton);
				// The state button's drawable is compared by the resource it was made from; it
				// changes some time after the sockets connect, hence the polling.
				waitFor(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.active_monitor);
				assertEquals(NewService.State.CONNECTED, service.getSyncedStatus());
				// A formed connection also dismisses the devices dialog.
				assertFalse(dialog.isAdded());
			}
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvAnswersAsGroupOwnerAndALostNetworkClosesItsSockets() throws Exception {
		// With the television qualifier the service is the side that answers.
		NewService service = AppHost.startService();
		sendGroupFormed(true);
		// The status is CONNECTED as soon as the group-formed broadcast has been handled.
		assertEquals(NewService.State.CONNECTED, service.getSyncedStatus());

		// The phone writes on the TV's reading port: an app the TV lacks opens the store dialog.
		Socket phone = connect(1235);
		// Autoflush makes each println reach the socket at once.
		PrintWriter out = new PrintWriter(phone.getOutputStream(), true);
		out.println("{\"method\":\"launch_app\",\"name\":\"com.example.absent\"}");
		// The TV treats the JSON as one complete message only once the EOL line follows it.
		out.println(Constants.EOL);
		// An unknown package makes the TV show ServiceDialog, which AppHost reports as the current
		// activity.
		waitFor(() -> AppHost.current instanceof ServiceDialog);
		phone.close();
		// the TV lets go of the socket of a phone that left
		Object direct = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mSocketProcessor"), "mDirectConnector");
		// The reading-socket list inside the direct connector's socket worker must drop the closed
		// phone's socket.
		List<?> phones = ReflectionHelpers.getField(ReflectionHelpers.getField(direct, "mSocketWorker"), "mReadingSocketsList");
		waitFor(() -> phones.isEmpty());

		ConnectivityManager cm = (ConnectivityManager)
				AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network together with EXTRA_NO_CONNECTIVITY models the loss of every
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		AppHost.idle(0);
		Intent p2p = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		// With no network the P2P connection receiver must be unregistered.
		assertFalse(shadowOf(AppHost.app()).hasReceiverForIntent(p2p));
		// The TV's listener on 1235 must stop accepting too; it is polled because it may close
		// some time after the broadcast.
		waitFor(() -> !accepts(1235));

		// Both the active network and the per-type entry report Wi-Fi connected, whichever of the
		// two the app queries.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		AppHost.idle(0);
		// With Wi-Fi back, the P2P connection receiver is registered again.
		assertTrue(shadowOf(AppHost.app()).hasReceiverForIntent(p2p));

		// a box on Ethernet alone keeps its links
		NetworkInfo ethernet = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi and mobile are cleared so Ethernet is the only network left.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ethernet);
		shadowOf(cm).setActiveNetworkInfo(ethernet);
		AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ethernet));
		AppHost.idle(0);
		assertTrue(shadowOf(AppHost.app()).hasReceiverForIntent(p2p));
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvWebServerAndCommandsLoopEndWithTheServiceAndInClientMode() throws Exception {
		// Starting the service on a TV opens the web server on 8089.
		NewService service = AppHost.startService();
		assertTrue(accepts(8089));
		// The command thread is taken before stop so it can still be joined after the service is
		// gone.
		Thread loop = ReflectionHelpers.getField(service, "mCommandsThread");
		AppHost.stop();
		// Join is bounded at 5 s; the next assertion then fails if the loop has not ended.
		loop.join(5000);
		assertFalse(loop.isAlive());
		assertFalse(accepts(8089));

		// the settings switch the device to client mode: the service serves no pages
		service = AppHost.startService();
		assertTrue(accepts(8089));
		// Dropping "television" from the qualifiers turns the device into a phone, and
		// initNetworkConnections reads that again and closes the 8089 server.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		service.initNetworkConnections();
		assertFalse(accepts(8089));
	}

	@Test
	public void phoneLinkClosedWhileWaitingToRetryStopsRetrying() throws Exception {
		NewService service = AppHost.startService();
		int port;
		// The OS picks a free port and the socket is closed at once, so nothing listens there and
		// the worker's connects are refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// An empty initConnection keeps the processor from opening a connection of its own, so the
		// worker built here is the only one.
		ClientSocketWorker worker = new ClientSocketWorker(new SocketProcessor(service) {
			@Override
			public void initConnection() {
			}
		}, InetAddress.getLoopbackAddress(), port, port, service);
		Thread reading = ReflectionHelpers.getField(worker, "mReadingThread");
		// Gives the reading thread time to fail its first connect and begin waiting before a
		// retry.
		Thread.sleep(1000);
		// Closing during that wait has to end the thread within the 3 s join.
		worker.close();
		reading.join(3000);
		assertFalse(reading.isAlive());
	}

	@Test
	public void settingsChangedWithoutTheServiceKeepTheirScreen() {
		// PrefActivity is built on its own, with no service started.
		PrefActivity settings = Robolectric.buildActivity(PrefActivity.class).setup().get();
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("key_wifi_direct", true).commit();
		// Lets the preference-change listener run before the check.
		AppHost.idle(0);
		assertFalse(settings.isFinishing());
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void bootStartsTheServiceOnATv() {
		// Services started while the app was set up are cleared, so the next started service is
		// the one the boot broadcast caused.
		shadowOf(AppHost.app()).clearStartedServices();
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppHost.idle(0);
		Intent started = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(NewService.class.getName(), started.getComponent().getClassName());
	}

	/** Opens the settings from the action bar's settings button. */
	private static PreferenceActivity openSettings(Activity home) {
		home.getActionBar().getCustomView().findViewById(R.id.extraButton).performClick();
		AppHost.idle(0);
		// The settings button must open PrefActivity as the current activity.
		assertTrue(AppHost.current instanceof PrefActivity);
		return (PreferenceActivity) AppHost.current;
	}

	/** Clicks the settings list's row of the preference with the given key. */
	private static void clickPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		// Rows are scanned in order and the first preference whose key matches is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				shadowOf(list).performItemClick(i);
				AppHost.idle(0);
				return;
			}
		}
		// No row with that key fails the test at once.
		fail("no preference " + key);
	}

	private static int background(Activity home) {
		// The resource id the home background drawable was created from.
		return shadowOf(home.findViewById(R.id.mainFragmentBack).getBackground()).getCreatedFromResId();
	}

	/**
	 * What the system sends when a group forms: the connection-changed broadcast with its
	 * network info, P2P info and group, the P2P info also answering connection-info requests.
	 */
	private static void sendGroupFormed(boolean owner) {
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.isGroupOwner = owner;
		// The owner sits at the loopback address, so a non-owner app dials this machine, where the
		// test's sockets listen.
		info.groupOwnerAddress = InetAddress.getLoopbackAddress();
		// The shadow of the system's WifiP2pManager answers connection-info requests with this
		// info for the channel the app got.
		P2pHost shadow = (P2pHost) org.robolectric.shadow.api.Shadow.extract(
				AppHost.app().getSystemService(Context.WIFI_P2P_SERVICE));
		shadow.setConnectionInfo(P2pHost.channel, info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED);
		AppHost.app().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
				.putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info)
				.putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, new WifiP2pGroup()));
		// Gives the receiver time to handle the broadcast and start connecting.
		AppHost.idle(100);
	}

	private static boolean accepts(int port) {
		// Connects and closes at once; any failure counts as not accepting.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			return true;
		} catch (Exception refused) {
			return false;
		}
	}

	private static Socket connect(int port) throws InterruptedException {
		// 200 attempts 100 ms apart wait about 20 s for a listener to appear.
		for (int i = 0; i < 200; i++) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), port);
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("nothing accepts on " + port);
	}

	/**
	 * Unlike BooleanSupplier, a check may throw, which waitFor passes on.
	 */
	private interface Check {
		boolean ok() throws Exception;
	}

	/** Runs the app until the check holds, up to 20 s. */
	private static void waitFor(Check check) throws Exception {
		// At most 200 rounds, each sleeping 100 ms and idling the app for 100 ms; the final
		// assertion fails if the check still does not hold.
		for (int i = 0; i < 200 && !check.ok(); i++) {
			Thread.sleep(100);
			AppHost.idle(100);
		}
		assertTrue(check.ok());
	}
}
