/*
 * Exercises shortcuts on both sides: launching apps or their store page, the ad message on every
 * fifth open, mirroring of paging and flings, the contextual action bar, drag and drop onto the
 * grid, logo and left panel, and opening settings. TV tests set the television qualifier and feed
 * phone messages straight into NewService.read. Phone tests swap the service's connection for
 * Peer, whose ClientSocketWorker connects to two loopback sockets of the test, and read what the
 * app writes. Helpers find rows by name once their loaders have delivered, and started() and
 * until() pump the main looper until an awaited intent or state appears.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;

import com.android.HandySmartTv.CustomView.ExampleScrollView;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.activities.ServiceDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;

import com.android.HandySmartTv.commands.OpenSettingsCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.PagerBaseFragment;
import com.android.HandySmartTv.fragments.PagerFragmentApplications;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.network.ClientJmDNSConnector;
import com.android.HandySmartTv.network.ClientSocketWorker;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.UriFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.handysmart.android.launcher.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Shortcuts: launching apps, ads, page mirroring, the contextual action bar, drag and drop, settings. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	/**
	 * The qualifier that makes the app run as the TV.
	 */
	private static final String TV = "xlarge-land-television";
	private Peer peer;
	/**
	 * Set by start() and used by helpers that need the activity.
	 */
	private Activity home;

	@After
	public void stop() throws Exception {
		AppHost.stop();
		if (peer != null) {
			peer.close();
		}
	}

	// ---- launching ----

	@Test
	@Config(qualifiers = TV)
	public void tvGridLogoAndLeftPanelLaunchTheAppOrItsStorePage() {
		start();
		// Without this the package manager has nothing to launch for Chrome.
		install("com.android.chrome");
		AdapterView<?> grid = grid(new PagerFragmentApplications());
		// On the TV, clicking an installed app starts its launcher component.
		click(grid, "Chrome");
		assertEquals("com.android.chrome", started(i -> i.getComponent() != null).getComponent().getPackageName());
		// Gmail is not installed, so the click opens its market page instead.
		click(grid, "Gmail");
		assertEquals("market://details?id=com.google.android.gm", started(i -> i.getData() != null).getDataString());
		// The page's main logo opens the store page for the Play Store package.
		page(new PagerFragmentApplications()).findViewById(R.id.mainItemImage).performClick();
		assertEquals("market://details?id=com.android.vending", started(i -> i.getData() != null).getDataString());
		click((AdapterView<?>) home.findViewById(R.id.leftPanelListView), "Chrome");
		assertEquals("com.android.chrome", started(i -> i.getComponent() != null).getComponent().getPackageName());
		// without a store app the store's web page opens
		String web = "http://play.google.com/store/apps/details?id=com.google.android.gm";
		// checkActivities(true) makes starts fail when nothing resolves the intent; only the web
		// URL resolves, so the market intent fails and the app falls back to the web page.
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(web)),
				new ResolveInfo());
		shadowOf(AppHost.app()).checkActivities(true);
		click(grid, "Gmail");
		assertEquals(web, started(i -> i.getData() != null).getDataString());
	}

	@Test
	public void phoneGridLogoAndLeftPanelSendLaunchApp() throws Exception {
		start();
		// From here the app's messages go to the test's sockets.
		peer = new Peer(AppHost.service);
		// A phone does not launch locally; it sends launch_app with the package.
		click(grid(new PagerFragmentApplications()), "Chrome");
		assertEquals("com.android.chrome", peer.next("launch_app").getString("name"));
		page(new PagerFragmentApplications()).findViewById(R.id.mainItemImage).performClick();
		assertEquals("com.android.vending", peer.next("launch_app").getString("name"));
		click((AdapterView<?>) home.findViewById(R.id.leftPanelListView), "Netflix");
		assertEquals("com.netflix.mediaclient", peer.next("launch_app").getString("name"));
	}

	@Test
	public void phoneMouseScreenStripSendsLaunchApp() throws Exception {
		start();
		peer = new Peer(AppHost.service);
		((MainActivity) home).setFragment(1);
		AppHost.idle(500);
		AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.listview);
		int p = position(strip, "Spotify");
		// The child view is taken at p minus the first visible position, since only visible rows
		// have views.
		strip.performItemClick(strip.getChildAt(p - strip.getFirstVisiblePosition()), p, strip.getItemIdAtPosition(p));
		assertEquals("com.spotify.music", peer.next("launch_app").getString("name"));
	}

	@Test
	@Config(qualifiers = TV)
	public void tvLaunchesWhatThePhoneAsksOrShowsServiceDialog() {
		start();
		install("com.android.chrome");
		// Fed to the service as if the phone had sent it.
		AppHost.service.read("{\"method\":\"launch_app\",\"name\":\"com.android.chrome\"}");
		assertEquals("com.android.chrome", started(i -> i.getComponent() != null).getComponent().getPackageName());
		// An unknown package starts ServiceDialog instead.
		AppHost.service.read("{\"method\":\"launch_app\",\"name\":\"com.google.android.gm\"}");
		Intent intent = started(i -> i.getComponent() != null);
		assertEquals(ServiceDialog.class.getName(), intent.getComponent().getClassName());
		// The dialog is built from the intent the service started, so it shows the same package.
		Activity dialog = Robolectric.buildActivity(ServiceDialog.class, intent).setup().get();
		assertTrue(AppHost.texts(dialog).toString(), AppHost.texts(dialog).toString().contains("com.google.android.gm"));
		button(dialog, "Open store").performClick();
		assertEquals("market://details?id=com.google.android.gm", started(i -> i.getData() != null).getDataString());
	}

	// ---- ads ----

	@Test
	@Config(qualifiers = TV)
	public void tvSendsShowAdToThePhoneOnTheFifthOpen() throws Exception {
		start();
		install("com.android.chrome");
		peer = new Peer(AppHost.service);
		AdapterView<?> grid = grid(new PagerFragmentApplications());
		// Four opens of the same app send no show_ad.
		for (int i = 0; i < 4; i++) {
			click(grid, "Chrome");
			started(x -> x.getComponent() != null);
		}
		// queued last, so written after whatever the four opens queued
		AppHost.service.handleCommand(new OpenSettingsCommand(AppHost.service), false);
		// Reads everything the app wrote up to the settings message.
		peer.next("settings");
		// seen holds the method of every message read so far, matched or not.
		assertFalse(peer.seen.toString(), peer.seen.contains("show_ad"));
		click(grid, "Chrome");
		// The fifth open sends show_ad.
		peer.next("show_ad");
	}

	// ---- page mirroring ----

	@Test
	public void phoneSendsPagingFlingAndShowAllState() throws Exception {
		start();
		peer = new Peer(AppHost.service);
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
		AppHost.idle(100);
		JSONObject scrolled = peer.next("scrolled_horizontal");
		assertEquals(2, scrolled.getInt("key"));
		assertEquals(3, scrolled.getInt("real"));
		assertFalse(scrolled.getBoolean("tablet"));
		View apps = page(new PagerFragmentApplications());
		((ScrollView) apps.findViewById(R.id.rootScrollView)).fling(1000);
		JSONObject fling = peer.next("vertical_fling");
		assertEquals(2, fling.getInt("fragment"));
		assertEquals(2000, fling.getInt("fling"));
		// The show-all button sends the list's hidden state as false.
		apps.findViewById(R.id.showAllButton).performClick();
		JSONObject hide = peer.next("hide_list_state");
		assertEquals(2, hide.getInt("fragment"));
		assertFalse(hide.getBoolean("hide_list_state"));
	}

	@Test
	@Config(qualifiers = TV)
	public void tvFollowsThePhonesFlingShowAllStateAndPaging() {
		start();
		PagerBaseFragment apps = new PagerFragmentApplications().getInstance();
		int[] flung = new int[1];
		((ExampleScrollView) apps.getView().findViewById(R.id.rootScrollView)).setOnFlingListener(v -> flung[0] = v);
		AppHost.service.read("{\"method\":\"vertical_fling\",\"fragment\":2,\"fling\":3000}");
		until(() -> flung[0] == 3000);
		AppHost.service.read("{\"method\":\"hide_list_state\",\"fragment\":2,\"hide_list_state\":false}");
		until(() -> !apps.getAdapter().getHideFlag());
		AppHost.service.read("{\"method\":\"hide_list_state\",\"fragment\":2,\"hide_list_state\":true}");
		until(() -> apps.getAdapter().getHideFlag());
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager_horizontal);
		// A scrolled_horizontal with key 2 moves the TV's horizontal pager to item 2.
		AppHost.service.read("{\"method\":\"scrolled_horizontal\",\"key\":2,\"prev\":1,\"tablet\":false,\"real\":3}");
		until(() -> pager.getCurrentItem() == 2);
	}

	// ---- contextual action bar ----

	@Test
	@Config(qualifiers = TV)
	public void tvLongPressMovesAShortcutToAnotherPage() {
		start();
		longPress(grid(new PagerFragmentApplications()), "Gmail");
		// The games menu entry moves the shortcut to fragment 4.
		mode().getMenu().performIdentifierAction(R.id.menuGames, 0);
		assertEquals(4, column("Gmail", "fragment"));
	}

	@Test
	@Config(qualifiers = TV)
	public void tvDeleteUninstallsAnInstalledAppOrMarksTheShortcutDeleted() {
		start();
		install("com.android.chrome");
		AdapterView<?> grid = grid(new PagerFragmentApplications());
		longPress(grid, "Chrome");
		// For an installed app, delete starts the system uninstall for its package.
		mode().getCustomView().findViewById(R.id.delete_button).performClick();
		assertEquals("package:com.android.chrome", started(i -> Intent.ACTION_DELETE.equals(i.getAction())).getDataString());
		// Gmail is not installed, so delete asks in a dialog and marks the shortcut deleted.
		longPress(grid, "Gmail");
		mode().getCustomView().findViewById(R.id.delete_button).performClick();
		confirmDelete("Gmail");
	}

	@Test
	public void phoneLongPressMovesAShortcutAndADragOntoDeleteSendsUninstallApp() throws Exception {
		start();
		peer = new Peer(AppHost.service);
		AdapterView<?> grid = grid(new PagerFragmentApplications());
		longPress(grid, "Gmail");
		View delete = mode().getCustomView().findViewById(R.id.delete_button);
		// A drag that enters and leaves the delete button before ending sends nothing, and the
		// action mode stays usable for the move.
		drag(delete, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED);
		mode().getMenu().performIdentifierAction(R.id.menuGames, 0);
		assertEquals(4, column("Gmail", "fragment"));
		longPress(grid, "Chrome");
		// A drag that ends while over the delete button sends uninstall_app for the pressed app.
		drag(mode().getCustomView().findViewById(R.id.delete_button), DragEvent.ACTION_DRAG_ENTERED,
				DragEvent.ACTION_DRAG_ENDED);
		assertEquals("com.android.chrome", peer.next("uninstall_app").getString("pack"));
	}

	@Test
	@Config(qualifiers = TV)
	public void tvUninstallsWhatThePhoneAsks() {
		start();
		install("com.android.chrome");
		// An installed package is uninstalled through the system.
		AppHost.service.read("{\"method\":\"uninstall_app\",\"pack\":\"com.android.chrome\"}");
		Intent delete = started(i -> Intent.ACTION_DELETE.equals(i.getAction()));
		assertEquals("package:com.android.chrome", delete.getDataString());
		// An uninstalled one leads to the same confirm dialog as the TV's own delete.
		AppHost.service.read("{\"method\":\"uninstall_app\",\"pack\":\"com.google.android.gm\"}");
		confirmDelete("Gmail");
	}

	// ---- drag and drop, left panel ----

	@Test
	@Config(qualifiers = TV)
	public void tvDropsReorderTheGridReplaceTheLogoAndFillTheLeftPanel() {
		start();
		AdapterView<?> grid = grid(new PagerFragmentApplications());
		// Maps dropped on Chrome's cell takes Chrome's previous_id.
		drop(grid.getChildAt(position(grid, "Chrome") - grid.getFirstVisiblePosition()), "Maps", 2);
		assertEquals(column("Chrome", "previous_id"), column("Maps", "previous_id"));
		// TuneIn Radio from page 6 dropped there ends with previous_id 19.
		drop(grid.getChildAt(position(grid, "Chrome") - grid.getFirstVisiblePosition()), "TuneIn Radio", 6);
		assertEquals(19, column("TuneIn Radio", "previous_id"));
		// Gmail dropped on the logo moves to fragment 20 while Play Store returns to fragment 2.
		drop(page(new PagerFragmentApplications()).findViewById(R.id.mainItemImage), "Gmail", 2);
		assertEquals(20, column("Gmail", "fragment"));
		assertEquals(2, column("Play Store", "fragment"));
		// A drop onto the left panel sets Maps' left_panel_previous_id to 6.
		drop(home.findViewById(R.id.layScratchCard), "Maps", 2);
		assertEquals(6, column("Maps", "left_panel_previous_id"));
		AdapterView<?> left = (AdapterView<?>) home.findViewById(R.id.leftPanelListView);
		// A drop onto Chrome's icon in the left panel sets Play Store's left_panel_previous_id to
		// 3.
		drop(left.getChildAt(position(left, "Chrome") - left.getFirstVisiblePosition()).findViewById(R.id.iconImage), "Play Store", 2);
		assertEquals(3, column("Play Store", "left_panel_previous_id"));
	}

	@Test
	public void phoneLeftPanelSlidesInTakesADropAndSlidesOut() throws Exception {
		start();
		View panel = home.findViewById(R.id.layScratchCard);
		// A rightward fling from x 10 to x 400 slides the panel in.
		fling(10, 400);
		assertEquals(View.VISIBLE, panel.getVisibility());
		drop(panel, "Maps", 0);
		assertEquals(6, column("Maps", "left_panel_previous_id"));
		// The fling back to the left hides the panel.
		fling(400, 10);
		assertEquals(View.GONE, panel.getVisibility());
	}

	// ---- settings ----

	@Test
	@Config(qualifiers = TV)
	public void tvOpensSettingsFromItsButtonAndForThePhone() {
		start();
		home.findViewById(R.id.settingsButton).performClick();
		// Draining the button's start first means the next started() sees only the start caused by
		// the phone's request.
		started(i -> Settings.ACTION_SETTINGS.equals(i.getAction()));
		AppHost.service.read("{\"method\":\"settings\"}");
		Intent settings = started(i -> Settings.ACTION_SETTINGS.equals(i.getAction()));
		// The start for the phone carries FLAG_ACTIVITY_NEW_TASK.
		assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void phoneSettingsButtonSendsSettings() throws Exception {
		start();
		peer = new Peer(AppHost.service);
		home.findViewById(R.id.settingsButton).performClick();
		peer.next("settings");
	}

	// ---- helpers ----

	private void start() {
		AppHost.startService();
		home = AppHost.launch();
	}

	private static void install(String pack) {
		// The component name is the package plus ".Main"; the MAIN and LAUNCHER filter makes it
		// resolvable as a launchable app.
		ComponentName main = new ComponentName(pack, pack + ".Main");
		shadowOf(AppHost.app().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(AppHost.app().getPackageManager()).addIntentFilterForActivity(main, filter);
		} catch (Exception e) {
			// Wrapped so callers need not declare the checked exception.
			throw new IllegalStateException(e);
		}
	}

	private static View page(PagerBaseFragment page) {
		// The view of the fragment instance that getInstance returns.
		return page.getInstance().getView();
	}

	private static AdapterView<?> grid(PagerBaseFragment page) {
		return (AdapterView<?>) page(page).findViewById(R.id.shortcutsGrid);
	}

	private static void longPress(AdapterView<?> list, String name) {
		int p = position(list, name);
		// Calls the listener directly with the row's visible child, then idles so the action mode
		// can start.
		list.getOnItemLongClickListener().onItemLongClick(list,
				list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
		AppHost.idle(0);
	}

	private ActionMode mode() {
		// Read from the activity's mActionMode; null means the long press started no mode.
		ActionMode mode = ReflectionHelpers.getField(home, "mActionMode");
		assertNotNull(mode);
		return mode;
	}

	/** The DELETE_APP dialog names the shortcut; OK marks it deleted. */
	private static void confirmDelete(String name) {
		// Waits for the dialog to exist, since it may appear after the triggering step returns.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's title is the shortcut name, and OK marks that shortcut deleted.
		assertEquals(name, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(100);
		assertEquals(1, column(name, "deleted"));
	}

	/** A shortcut of the given page dropped onto the target, as the long press starts its drag. */
	private static void drop(View target, String name, int fragment) {
		// The intent carries the shortcut's name and fragment, wrapped in ClipData as a drag's
		// payload.
		Intent intent = new Intent();
		intent.putExtra("name", name);
		intent.putExtra("fragment", fragment);
		deliver(target, DragEvent.ACTION_DROP, ClipData.newIntent("", intent));
	}

	private static void drag(View target, int... actions) {
		for (int action : actions) {
			deliver(target, action, null);
		}
	}

	/** Delivers a drag event to the view as the framework does once it has routed it there. */
	private static void deliver(View target, int action, ClipData data) {
		// Calls View's callDragEventHandler by reflection with a DragEvent built for the action
		// and data; the final true is the event's result.
		ReflectionHelpers.callInstanceMethod(View.class, target, "callDragEventHandler", ClassParameter.from(
				DragEvent.class, DragEvent.obtain(action, 0, 0, 0, 0, 0, null, null, data, null, null, true)));
		AppHost.idle(100);
	}

	/** A horizontal fling over the home screen, from x1 to x2. */
	private void fling(float x1, float x2) {
		// Down, halfway move and up, 10 ms apart at y 500, so the home activity sees one
		// horizontal swipe.
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 500, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 500, 0));
		home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 500, 0));
		AppHost.idle(500);
	}

	private static int column(String name, String column) {
		try (Cursor c = AppHost.app().getContentResolver().query(UriFactory.createUri("shortcuts"), null,
				"name = ?", new String[] { name }, null)) {
			// Fails naming the shortcut when no row has that name; otherwise the first row's value
			// is read.
			assertTrue(name, c.moveToFirst());
			return c.getInt(c.getColumnIndex(column));
		}
	}

	private static Button button(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The first view whose text matches, cast to Button.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) found.get(0);
	}

	private static void until(BooleanSupplier condition) {
		// Fails after 20 s; each round idles the main looper 100 ms and sleeps 20 ms so background
		// threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			AppHost.idle(100);
			sleep(20);
		}
	}

	/** The row of the list with that name, once the list's loader has delivered it (up to 20 s). */
	private static int position(AdapterView<?> list, String name) {
		// Keeps the last matching row and rescans until the loader has filled the list.
		int[] found = { -1 };
		until(() -> {
			for (int i = 0; i < list.getCount(); i++) {
				Cursor c = (Cursor) list.getItemAtPosition(i);
				if (name.equals(c.getString(c.getColumnIndex("name")))) {
					found[0] = i;
				}
			}
			return found[0] >= 0;
		});
		return found[0];
	}

	private static void click(AdapterView<?> list, String name) {
		int p = position(list, name);
		// Clicks through the row's visible child, as a tap on it would.
		list.performItemClick(list.getChildAt(p - list.getFirstVisiblePosition()), p, list.getItemIdAtPosition(p));
	}

	/** Runs the app until it starts an activity that the predicate accepts (up to 20 s). */
	private static Intent started(Predicate<Intent> wanted) {
		// Each round idles 100 ms and drains every started activity; starts the predicate rejects
		// are discarded, so a later call cannot see them.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i;
			while ((i = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
				// Prints each started intent, so a failed wait shows what the app did start.
				System.out.println("started: " + i);
				if (wanted.test(i)) {
					return i;
				}
			}
			sleep(50);
		}
		throw new AssertionError("no such activity started");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Turned into an unchecked exception so lambdas and helpers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The other device on loopback: NewService's connection is replaced by the app's own
	 * ClientSocketWorker connected to two sockets of this test, which reads what the app writes.
	 */
	static final class Peer {
		/**
		 * The app reads from a socket connected to this server; the test writes through the
		 * accepted out socket.
		 */
		private final ServerSocket reading;
		/**
		 * The app writes to a socket connected to this server; the test reads through the accepted
		 * in socket.
		 */
		private final ServerSocket writing;
		private final Socket in;
		private final Socket out;
		private final BufferedReader reader;

		Peer(NewService service) throws Exception {
			InetAddress loopback = InetAddress.getLoopbackAddress();
			// Port 0 lets the OS pick a free port, bound to loopback with a backlog of one.
			reading = new ServerSocket(0, 1, loopback);
			writing = new ServerSocket(0, 1, loopback);
			reading.setSoTimeout(20000);
			writing.setSoTimeout(20000);
			SocketProcessor old = ReflectionHelpers.getField(service, "mSocketProcessor");
			if (old instanceof ClientJmDNSConnector) {
				// lets the discovery register its listener, so that finishConnection removes it
				((Thread) ReflectionHelpers.getField(old, "mThread")).join(20000);
			}
			// Ends the service's current connection before another processor takes its place.
			old.finishConnection();
			// initConnection builds the app's own ClientSocketWorker aimed at the two ports above.
			SocketProcessor processor = new SocketProcessor(service) {
				@Override
				public void initConnection() {
					mSocketWorker = new ClientSocketWorker(this, loopback, reading.getLocalPort(),
							writing.getLocalPort(), mService);
				}
			};
			// Swapped into the service so what it sends from now on goes through this processor.
			ReflectionHelpers.setField(service, "mSocketProcessor", processor);
			processor.initConnection();
			// Accepts wait at most 20 s each, as set above.
			out = reading.accept();
			in = writing.accept();
			// A read timeout makes next() fail after 20 s of silence instead of hanging.
			in.setSoTimeout(20000);
			reader = new BufferedReader(new InputStreamReader(in.getInputStream()));
			long end = System.currentTimeMillis() + 20000;
			// Waits up to 20 s for CONNECTED without asserting it; a link that never forms shows
			// up when next() reads nothing.
			while (service.getSyncedStatus() != NewService.State.CONNECTED && System.currentTimeMillis() < end) {
				AppHost.idle(50);
			}
			AppHost.idle(100);
		}

		/**
		 * The method of every message next() has read, in order.
		 */
		final List<String> seen = new ArrayList<String>();

		/** The next message the app wrote with this method (up to 20 s). */
		JSONObject next(String method) throws Exception {
			StringBuilder message = new StringBuilder();
			String line;
			// Lines are joined until an EOL line; messages with other methods are recorded in seen
			// and skipped.
			while ((line = reader.readLine()) != null) {
				if (!line.equals(Constants.EOL)) {
					message.append(line);
					continue;
				}
				JSONObject json = new JSONObject(message.toString());
				message.setLength(0);
				seen.add(json.getString("method"));
				if (json.getString("method").equals(method)) {
					return json;
				}
			}
			// The stream ended before a message with that method arrived.
			throw new AssertionError("no " + method);
		}

		void close() throws Exception {
			// Closes the accepted sockets before the servers that produced them.
			in.close();
			out.close();
			reading.close();
			writing.close();
		}
	}
}
