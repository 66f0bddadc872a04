/*
 * Robolectric tests for the TV's input method SoftKeyboard and for the phone typing into a TV
 * field. The helpers act as the host. focusedField supplies a focused EditText. openKeyboard binds
 * SoftKeyboard to it as the input method manager would. press taps keys by code. peer replaces the
 * phone's socket with a list of written JSON messages. receive feeds key_sent messages to the TV's
 * service. Results arrive asynchronously, so checks go through await, which polls with 50 ms
 * sleeps and looper idles for up to 20 seconds.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.ListView;

import com.android.HandySmartTv.CustomView.KeyboardTextWithNotClosableKeyboard;
import com.android.HandySmartTv.activities.KeyboardDialog;
import com.android.HandySmartTv.activities.PrefActivity;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.keyboard.SoftKeyboard;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.handysmart.android.launcher.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The TV's own keyboard, its setting on the phone, and the phone typing into the TV's field. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

	/**
	 * Tears the host down after each test.
	 */
	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvKeyboardTypesByItself() throws Exception {
		EditText field = focusedField();
		SoftKeyboard ime = openKeyboard(field);
		KeyboardView view = (KeyboardView) ime.getWindow().findViewById(R.id.keyboard);

		// Traced against the expected "й1фФ Ы\n": each -2 moves to the layout that holds the next
		// key. The 'q' typed there is removed by -5. After two -1 presses, both 'ф' and 'ы' come
		// out upper case, so shift stays on past a single letter and past the space.
		press(view, 'й');
		press(view, -2);
		press(view, 'q');
		press(view, -5);
		press(view, -2);
		press(view, '1');
		press(view, -2);
		press(view, 'ф');
		press(view, -1);
		press(view, -1);
		press(view, 'ф');
		press(view, ' ');
		press(view, 'ы');
		press(view, '\n');
		assertEquals("й1фФ Ы\n", field.getText().toString());

		// -3 is Keyboard's cancel code. It must hide the input view.
		press(view, -3);
		assertFalse(ime.isInputViewShown());
	}

	@Test
	public void phoneKeyboardSettingOpensKeyboardDialog() {
		// The extra button opens PrefActivity. Clicking the key_keyboard row must turn the
		// keyboard on and open KeyboardDialog. The dialog's first button must start the input
		// method settings.
		AppHost.startService();
		Activity home = AppHost.launch();
		home.findViewById(R.id.extraButton).performClick();
		AppHost.idle(0);
		ListView list = ((PrefActivity) AppHost.current).getListView();
		// Finds the row by preference key, not by a fixed index.
		int row = rowOf(list, "key_keyboard");
		list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
		AppHost.idle(0);

		assertTrue(SmartApplication.getInstance().isKeyboardOn());
		assertTrue(String.valueOf(AppHost.current), AppHost.current instanceof KeyboardDialog);
		buttonWith(AppHost.current, "1. Enable keyboard").performClick();
		Intent settings = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneSendsTypedKeysDeletesAndCaret() throws Exception {
		// Turns the keyboard setting on in the default preferences before anything starts.
		PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("key_keyboard", true).commit();
		NewService service = AppHost.startService();
		// The peer is installed before launch, so messages are captured from the start.
		List<JSONObject> sent = peer(service);
		Activity home = AppHost.launch();
		home.findViewById(R.id.mouseButton).performClick();
		AppHost.idle(0);
		home.findViewById(R.id.keyboardButton).performClick();
		AppHost.idle(0);
		KeyboardTextWithNotClosableKeyboard field = home.findViewById(R.id.keyboardTextView);

		// Text enters through the field's own InputConnection, as an input method would give it. A
		// committed character is sent as key_sent with start and end -1. A deletion is sent as key
		// -5.
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		ic.commitText("ж", 1);
		await(() -> has(sent, 'ж', -1));
		ic.commitText("b", 1);
		await(() -> has(sent, 'b', -1));
		ic.deleteSurroundingText(1, 0);
		await(() -> has(sent, -5, -1));
		// typed while the link is down, then deleted once it is back: one delete goes out
		service.setSyncedStatus(NewService.State.DISCONNECTED);
		ic.commitText("c", 1);
		service.setSyncedStatus(NewService.State.CONNECTED);
		// Clearing the list means only messages sent after the reconnect count.
		sent.clear();
		ic.deleteSurroundingText(1, 0);
		await(() -> has(sent, -5, -1));
		long t = SystemClock.uptimeMillis();
		// A tap at x 1, y 5, near the start of the field, must send key -9 with position 0.
		field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 5, 0));
		await(() -> has(sent, -9, 0));
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvKeyboardCommitsThePhonesKeys() throws Exception {
		// The phone's start_to_sync message arrives before any key.
		NewService service = AppHost.startService();
		service.read("{\"method\":\"start_to_sync\",\"last_sync_time\":0}");
		EditText field = focusedField();
		// The keyboard is bound, but its view must stay hidden, because keys come from the phone.
		assertFalse(openKeyboard(field).isInputViewShown());

		// Trace: 'h' and 'i' append to give "hi". -9 at 1 puts the caret between them. 'X' goes in
		// at the caret to give "hXi". -5 removes the character before the caret, leaving "hi" with
		// the caret at 1.
		receive(service, 'h', -1);
		await(() -> field.getText().toString().equals("h"));
		receive(service, 'i', -1);
		await(() -> field.getText().toString().equals("hi"));
		receive(service, -9, 1);
		await(() -> field.getSelectionStart() == 1);
		receive(service, 'X', -1);
		await(() -> field.getText().toString().equals("hXi"));
		receive(service, -5, -1);
		await(() -> field.getText().toString().equals("hi"));
		// a key without a selection leaves the caret after it
		LocalBroadcastManager.getInstance(AppHost.app()).sendBroadcast(new Intent("intent1").putExtra("key", (int) 'Y'));
		await(() -> field.getText().toString().equals("hYi"));
		assertEquals(2, field.getSelectionStart());
	}

	// ---- the host's part: what Android, the user and the peer do ----

	/** A text field with the focus in a TV activity's focused window. */
	private static EditText focusedField() {
		// The activity is told its window has focus, so the field can take focus. idle(1000) lets
		// that settle.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		EditText field = new EditText(activity);
		activity.setContentView(field);
		field.requestFocus();
		AppHost.idle(1000);
		return field;
	}

	/**
	 * Binds SoftKeyboard to the field as the input method manager does: creates the service,
	 * hands it its window token and the privileged operations (a hide request is answered by
	 * hiding), starts input on the field's connection and shows the keyboard.
	 */
	private static SoftKeyboard openKeyboard(EditText field) throws Exception {
		SoftKeyboard ime = Robolectric.buildService(SoftKeyboard.class).create().get();
		InputMethod im = ime.onCreateInputMethodInterface();
		IInputMethodPrivilegedOperations ops = (IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
				KeyboardTest.class.getClassLoader(), new Class<?>[] {IInputMethodPrivilegedOperations.class},
				(proxy, method, args) -> {
					// Completes any call whose last argument is an AndroidFuture at once, so the
					// service never waits for a reply.
					if (args != null && args[args.length - 1] instanceof AndroidFuture) {
						((AndroidFuture<?>) args[args.length - 1]).complete(null);
					}
					// A hide request is posted to the main looper and answered there through the
					// input method interface, not inside the proxied call.
					if (method.getName().equals("hideMySoftInput")) {
						new Handler(Looper.getMainLooper()).post(
								() -> im.hideSoftInputWithToken(0, null, new Binder(), null));
					}
					return null;
				});
		((InputMethodPrivilegedOperations) field(ime, "mPrivOps")).set(ops);
		IBinder token = new Binder();
		// The service's mToken and its window get the same token through private members.
		Field mToken = InputMethodService.class.getDeclaredField("mToken");
		mToken.setAccessible(true);
		mToken.set(ime, token);
		Object window = field(ime, "mWindow");
		Method setToken = window.getClass().getDeclaredMethod("setToken", IBinder.class);
		setToken.setAccessible(true);
		setToken.invoke(window, token);

		EditorInfo info = new EditorInfo();
		// startInput comes before showSoftInputWithToken, so the keyboard has a connection by the
		// time it is shown.
		im.startInput(field.onCreateInputConnection(info), info);
		im.showSoftInputWithToken(InputMethod.SHOW_EXPLICIT, null, new Binder(), null);
		AppHost.idle(0);
		return ime;
	}

	/**
	 * Reads private fields declared on InputMethodService itself, not on SoftKeyboard.
	 */
	private static Object field(InputMethodService ime, String name) throws Exception {
		Field f = InputMethodService.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ime);
	}

	/** A tap on the key with that code, as the user's finger gives it. */
	private static void press(KeyboardView view, int code) {
		// Matches on the key's first code and taps its centre, with the view's padding added.
		// Example: a key at x 40, width 20, with left padding 4 is tapped at x 54.
		for (Keyboard.Key key : view.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				float x = view.getPaddingLeft() + key.x + key.width / 2f;
				float y = view.getPaddingTop() + key.y + key.height / 2f;
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
				AppHost.idle(100);
				return;
			}
		}
		throw new AssertionError("no key " + code + " on the shown keyboard");
	}

	/** The phone's message as the TV's socket hands it on. */
	private static void receive(NewService service, int key, int position) {
		// start and end both get the position. The tests pass -1 with plain keys and the caret
		// index with -9.
		service.read("{\"method\":\"key_sent\",\"key\":" + key + ",\"start\":" + position
				+ ",\"end\":" + position + "}");
	}

	/** The TV at the other end of the phone's socket: keeps what the phone writes. */
	private static List<JSONObject> peer(NewService service) throws Exception {
		final List<JSONObject> sent = new CopyOnWriteArrayList<JSONObject>();
		// An inline version of the processor swap. A message that does not parse becomes an
		// AssertionError that carries the text.
		SocketProcessor tv = new SocketProcessor(service) {
			@Override
			public void initConnection() {}

			@Override
			public void write(String string) {
				try {
					sent.add(new JSONObject(string));
				} catch (org.json.JSONException e) {
					throw new AssertionError(string, e);
				}
			}
		};
		// Puts the processor into the private field, then marks the link as connected.
		Field processor = NewService.class.getDeclaredField("mSocketProcessor");
		processor.setAccessible(true);
		processor.set(service, tv);
		service.notifyConnectionStateChanged(NewService.State.CONNECTED);
		return sent;
	}

	/**
	 * optInt gives 0 for a missing field. So with position 0, a key_sent that lacks start and end
	 * also matches.
	 */
	private static boolean has(List<JSONObject> sent, int key, int position) {
		for (JSONObject o : sent) {
			if ("key_sent".equals(o.optString("method")) && o.optInt("key") == key
					&& o.optInt("start") == position && o.optInt("end") == position) {
				return true;
			}
		}
		return false;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 20 seconds, in nanoseconds.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			// The deadline is checked before each sleep, so a condition that never holds fails
			// with "timed out".
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(50);
			AppHost.idle(50);
		}
	}

	private static int rowOf(ListView list, String key) {
		// Walks the adapter items, not the laid-out children, so the row does not have to be on
		// screen.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof android.preference.Preference
					&& key.equals(((android.preference.Preference) item).getKey())) {
				return i;
			}
		}
		throw new AssertionError("no preference " + key);
	}

	private static View buttonWith(Activity activity, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// get(0) throws when no view matches the text.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
