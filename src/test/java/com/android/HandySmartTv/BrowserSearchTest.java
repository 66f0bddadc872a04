/*
 * Robolectric tests for the browser and web search, from both ends of the phone-to-TV link. On the
 * phone configuration they click action-bar buttons, check which fragment is visible, and read the
 * JSON messages the service writes into a Peer that takes the place of the TV's socket. On the TV
 * configuration they pass JSON commands to AppHost.service.read and wait until BrowserActivity
 * reacts. Phone tests begin with connectedPhone, which swaps the service's socket processor before
 * anything is clicked. Commands run on other threads, so checks poll up to 200 times through
 * pause, which sleeps and then runs the main looper.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.SearchFragment;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.webbrowser.BrowserActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.handysmart.android.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The TV's browser and web search, driven from the phone (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class BrowserSearchTest {

	private static final String TV = "xlarge-land-television";
	/**
	 * Local page the browser loads. One TV test appends "2" to it to get a second, different
	 * address.
	 */
	private static final String PAGE = "http://127.0.0.1:8089/page";

	/** The TV's end of the phone's link: keeps each message the phone's service writes. */
	private static class Peer extends SocketProcessor {
		/**
		 * Copy-on-write, so awaitSent can iterate on the test thread while the service's threads
		 * append.
		 */
		final List<JSONObject> sent = new CopyOnWriteArrayList<JSONObject>();

		Peer(NewService service) {
			super(service);
		}

		/**
		 * There is nothing to open, because write stores messages directly.
		 */
		@Override
		public void initConnection() {
		}

		/**
		 * Each written string must be one JSON object. A parse error is rethrown on the writing
		 * thread as IllegalStateException.
		 */
		@Override
		public void write(String text) {
			try {
				sent.add(new JSONObject(text));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Stops the service and activities, so each test starts from a fresh host.
	 */
	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	// ---- phone ----

	@Test
	public void phoneSearchButtonOpensSearchScreenAndTheTvBrowser() throws Exception {
		// The search button must do two things: show the "search" fragment, and send open_browser
		// with an empty url.
		Peer tv = connectedPhone();
		click(R.id.smallSearchButton);

		assertTrue(shown("search") instanceof SearchFragment);
		assertEquals("", awaitSent(tv, "open_browser").getString("url"));
	}

	@Test
	public void phoneSearchScreenSendsSearchAndBack() throws Exception {
		// Enter in the search line sends open_search with the typed text and switches to the
		// "mouse" fragment. A second visit, closed with back, sends back_button and returns to
		// "main".
		Peer tv = connectedPhone();
		click(R.id.smallSearchButton);
		EditText line = (EditText) AppHost.current.findViewById(R.id.searchTextView);
		line.setText("cats");
		line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.idle(100);

		assertEquals("cats", awaitSent(tv, "open_search").getString("search_key"));
		assertNotNull(shown("mouse"));

		click(R.id.smallSearchButton);
		line = (EditText) AppHost.current.findViewById(R.id.searchTextView);
		// Back is dispatched through dispatchKeyEventPreIme, the path on which a view gets keys
		// before the input method does.
		line.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AppHost.idle(100);

		awaitSent(tv, "back_button");
		assertNotNull(shown("main"));
	}

	@Test
	public void phoneBrowserHostsPanelsAndReEnablingSendsThePage() throws Exception {
		// After the state button disables the link, the search button opens BrowserActivity
		// instead of the search screen. Re-enabling sends the loaded page as open_browser's url,
		// and the panel buttons then show the mouse, keyboard and remote fragments.
		Peer tv = connectedPhone();
		click(R.id.stateButton);
		assertEquals(NewService.State.DISABLED, AppHost.service.getSyncedStatus());
		click(R.id.smallSearchButton);
		assertTrue(AppHost.current instanceof BrowserActivity);
		BrowserActivity browser = (BrowserActivity) AppHost.current;
		browser.mCurrentView.loadUrl(PAGE);

		click(R.id.stateButton);
		assertEquals(NewService.State.CONNECTED, AppHost.service.getSyncedStatus());
		assertEquals(PAGE, awaitSent(tv, "open_browser").getString("url"));
		assertNotNull(shown("mouse"));
		click(R.id.keyboardButton);
		assertNotNull(shown("keyboard"));
		click(R.id.rControlButton);
		assertNotNull(shown("remote"));
	}

	// ---- TV ----

	@Test
	@Config(qualifiers = TV)
	public void tvOpensBrowserLoadsUrlAndSetsSearchLine() throws Exception {
		// open_browser loads its url. open_url switches to the address in url_key. search_action
		// with key search_line fills the action bar's search field and makes it visible.
		BrowserActivity browser = tvBrowser(PAGE);
		assertEquals(PAGE, browser.mCurrentView.getUrl());

		AppHost.service.read("{\"method\":\"open_url\",\"url_key\":\"" + PAGE + "2\"}");
		awaitUrl(browser, PAGE + "2");

		AppHost.service.read("{\"method\":\"search_action\",\"name\":\"cats\",\"key\":\"search_line\",\"position\":-1}");
		EditText line = (EditText) browser.getActionBar().getCustomView().findViewById(R.id.searchButton);
		// Polls for up to 200 pauses, about 20 seconds, because the command is applied on another
		// thread and then posted to the main looper.
		for (int i = 0; i < 200 && !"cats".equals(line.getText().toString()); i++) {
			pause();
		}
		assertEquals("cats", line.getText().toString());
		assertEquals(View.VISIBLE, line.getVisibility());
	}

	@Test
	@Config(qualifiers = TV)
	public void tvRunsTheSearchAndGoesBackFromThePhone() throws Exception {
		// open_search must start ACTION_WEB_SEARCH carrying the query. back_button calls goBack
		// while the WebView can go back, and finishes the activity once it cannot.
		BrowserActivity browser = tvBrowser(PAGE);
		AppHost.service.read("{\"method\":\"open_search\",\"search_key\":\"cats\"}");
		assertEquals("cats", awaitWebSearch().getStringExtra(SearchManager.QUERY));

		// Robolectric's WebView keeps no page history of its own: the test says whether there is one.
		shadowOf(browser.mCurrentView).setCanGoBack(true);
		AppHost.service.read("{\"method\":\"back_button\"}");
		// The first back must call goBack exactly once and leave the activity open.
		for (int i = 0; i < 200 && shadowOf(browser.mCurrentView).getGoBackInvocations() == 0; i++) {
			pause();
		}
		assertEquals(1, shadowOf(browser.mCurrentView).getGoBackInvocations());
		assertFalse(browser.isFinishing());
		shadowOf(browser.mCurrentView).setCanGoBack(false);
		AppHost.service.read("{\"method\":\"back_button\"}");
		for (int i = 0; i < 200 && !browser.isFinishing(); i++) {
			pause();
		}
		assertTrue(browser.isFinishing());
	}

	@Test
	@Config(qualifiers = TV)
	public void tvSearchButtonOpensBrowserWhoseLineSearches() throws Exception {
		// The TV is launched directly. Its search button opens BrowserActivity, and Enter in that
		// activity's own action-bar line starts a web search.
		AppHost.startService();
		AppHost.launch();
		click(R.id.smallSearchButton);
		assertTrue(AppHost.current instanceof BrowserActivity);

		EditText line = (EditText) AppHost.current.getActionBar().getCustomView().findViewById(R.id.searchButton);
		line.setText("cats");
		line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("cats", awaitWebSearch().getStringExtra(SearchManager.QUERY));
	}

	// ---- helpers ----

	/** A phone whose service is linked to {@link Peer} instead of a socket to a TV. */
	private static Peer connectedPhone() throws Exception {
		// disconnect runs before the swap, so it acts on the processor the service made itself.
		// The Peer then goes into the private mSocketProcessor field, so every write lands in
		// Peer.sent.
		NewService service = AppHost.startService();
		AppHost.launch();
		service.disconnect();
		Peer tv = new Peer(service);
		Field processor = NewService.class.getDeclaredField("mSocketProcessor");
		processor.setAccessible(true);
		processor.set(service, tv);
		// Marks the link as up, so the phone behaves as connected to a TV.
		service.notifyConnectionStateChanged(NewService.State.CONNECTED);
		AppHost.idle(100);
		return tv;
	}

	/** The TV's browser opened by the phone's open_browser message. */
	private static BrowserActivity tvBrowser(String url) throws Exception {
		// Sends open_browser as the phone would, polls until the current activity is
		// BrowserActivity, then idles so the page can load.
		AppHost.startService();
		AppHost.launch();
		AppHost.service.read("{\"method\":\"open_browser\",\"url\":\"" + url + "\"}");
		for (int i = 0; i < 200 && !(AppHost.current instanceof BrowserActivity); i++) {
			pause();
		}
		assertTrue(AppHost.current instanceof BrowserActivity);
		AppHost.idle(100);
		return (BrowserActivity) AppHost.current;
	}

	private static void click(int id) {
		// Every button the tests click lives in the current activity's action-bar custom view.
		AppHost.current.getActionBar().getCustomView().findViewById(id).performClick();
		AppHost.idle(100);
	}

	private static Fragment shown(String tag) {
		// Fails, with the tag as the message, when the fragment is missing or not visible.
		Fragment fragment = ((FragmentActivity) AppHost.current).getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, fragment);
		assertTrue(tag, fragment.isVisible());
		return fragment;
	}

	private static JSONObject awaitSent(Peer tv, String method) throws Exception {
		// Returns the first kept message with that method, not the newest. After 200 pauses it
		// fails and lists everything sent so far.
		for (int i = 0; i < 200; i++) {
			for (JSONObject message : tv.sent) {
				if (method.equals(message.optString("method"))) {
					return message;
				}
			}
			pause();
		}
		throw new AssertionError(method + " not sent: " + tv.sent);
	}

	private static void awaitUrl(BrowserActivity browser, String url) throws Exception {
		for (int i = 0; i < 200 && !url.equals(browser.mCurrentView.getUrl()); i++) {
			pause();
		}
		assertEquals(url, browser.mCurrentView.getUrl());
	}

	/** The web search the app started, taken before the host would consume it. */
	private static Intent awaitWebSearch() throws Exception {
		for (int i = 0; i < 200; i++) {
			// Each round runs the main looper so posted starts happen. It then drains the started
			// intents, skipping those that are not web searches, and sleeps before the next round.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(AppHost.app()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_WEB_SEARCH.equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no web search started");
	}

	/** Lets the command threads run and then the main looper deliver what they posted. */
	private static void pause() throws InterruptedException {
		// The sleep comes first, so the command threads can post. idle(0) then runs what they
		// posted.
		Thread.sleep(100);
		AppHost.idle(0);
	}
}
