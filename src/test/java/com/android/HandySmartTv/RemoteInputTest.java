/*
 * Drives the phone's screens under Robolectric and checks what reaches a UDP socket bound locally
 * on port 56456, decoding each datagram with Packet into a short string for the assertions.
 * connectedPhone binds that socket, starts the service through AppHost, and uses reflection to
 * replace the service's private socket processor with one that holds the loopback address and
 * queues every written message in written, so JSON messages can be checked as well. Each test
 * shares tvInput and written with its helpers, and stop closes the host and the socket so the next
 * test can bind the port again. Every read blocks for at most 20 seconds, and a timeout turns into
 * an assertion failure.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.dortenia.remotecontrol.common.DeviceInfo;
import com.dortenia.remotecontrol.protocol.BaseRequest;
import com.dortenia.remotecontrol.protocol.Packet;
import com.dortenia.remotecontrol.request.MotionRequest;
import com.dortenia.remotecontrol.request.PointArrayRequest;
import com.dortenia.remotecontrol.request.ScrollControlRequest;
import com.dortenia.remotecontrol.request.StringPairRequest;
import com.dortenia.remotecontrol.request.WimoControlRequest;
import com.dortenia.remotecontrol.util.ByteUtils;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.handysmart.android.launcher.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/**
 * The phone's remote, mouse pad, keyboard and voice search reach the TV: key, pointer and scroll
 * packets on UDP 56456 at the connected TV's address (loopback here), the search as search_action.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteInputTest {

	/**
	 * Null until bindTvInput binds it; since that loop runs only while this is null, a second call
	 * in the same test keeps the same socket.
	 */
	private DatagramSocket tvInput;
	/**
	 * Filled only by the replacement processor's write in connectedPhone; the voice search test
	 * drains it looking for the search_action message.
	 */
	private final LinkedBlockingQueue<String> written = new LinkedBlockingQueue<String>();

	@After
	public void stop() throws Exception {
		AppHost.stop();
		// Closing frees port 56456; left open, the next test's bindTvInput would keep getting
		// BindException until its 20-second limit and then fail.
		if (tvInput != null) {
			tvInput.close();
		}
	}

	@Test
	public void packetParsesBackAndRefusesDamage() {
		// Command 769 is the id that receive decodes as a key, so this body has the same shape as
		// a key packet.
		byte[] body = {1, 0, 0, 0, 23, 0};
		byte[] bytes = new Packet(769, body).toBytes();
		Packet parsed = new Packet(bytes, bytes.length);
		assertEquals("RKXX", new String(bytes, 0, 4));
		assertEquals(769, parsed.getCommandId());
		assertTrue(Arrays.equals(body, parsed.getBody()));
		// The second-to-last byte of the frame must equal ByteUtils.checksum of the frame.
		assertEquals(ByteUtils.checksum(bytes), bytes[bytes.length - 2]);
		// Covers the first header byte, byte 12 and the checksum byte; raising any one of them by
		// one must make the parsing constructor throw IllegalArgumentException, and a frame that
		// parses fails with the index that was damaged.
		for (int damaged : new int[] {0, 12, bytes.length - 2}) {
			// Each damage is applied to a fresh copy, so every case changes exactly one byte of an
			// otherwise valid frame.
			byte[] copy = bytes.clone();
			copy[damaged]++;
			try {
				new Packet(copy, copy.length);
				throw new AssertionError("damaged byte " + damaged + " accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void remoteButtonSendsItsKeyCode() throws Exception {
		Activity home = connectedPhone();
		click(home, R.id.rControlButton);
		click(home, R.id.circleLeftButtonVer);
		// 21 and 4 are the Android KEYCODE_DPAD_LEFT and KEYCODE_BACK values, sent as they are.
		assertEquals("key 21", receive());
		click(home, R.id.backLinearLayout);
		assertEquals("key 4", receive());
		click(home, R.id.imageButton5Ver);
		assertEquals("key " + KeyEvent.KEYCODE_MEDIA_PREVIOUS, receive());
		click(home, R.id.imageButton8Ver);
		assertEquals("key " + KeyEvent.KEYCODE_MEDIA_STOP, receive());
	}

	@Test
	public void padSendsTouchesClickAndScrolls() throws Exception {
		Activity home = connectedPhone();
		click(home, R.id.mouseButton);
		View pad = home.findViewById(R.id.touchArea);
		// The expected text includes the pad's own size, which receive reads from body bytes 4-5
		// and 6-7.
		String area = " " + pad.getWidth() + "x" + pad.getHeight();
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
		assertEquals("pointer 0 single" + area + " (40.0,50.0)", receive());
		click(home, R.id.leftMouseBtnVert);
		String at = " single" + area + " (0.0,0.0)";
		// The operands are evaluated left to right, so this checks the wire order: pointer actions
		// 0, 2, then 1, all at (0,0).
		assertEquals("pointer 0" + at + "|pointer 2" + at + "|pointer 1" + at, receive() + "|" + receive() + "|" + receive());
		click(home, R.id.rightMouseBtnVert);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 70, 0));
		// After the right button, a move is reported as multi, with action 2 and the raw
		// coordinates.
		assertEquals("pointer 2 multi" + area + " (60.0,70.0)", receive());
		View scroll = home.findViewById(R.id.scrollBtnVert);
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 100, 0));
		// Pressing the scroll strip at y 100 sends delta 0 and action 0, using the pad's height as
		// the extent.
		assertEquals("scroll 0 delta 0.0 extent " + pad.getHeight() + " action 0", receive());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 130, 0));
		// Moving from y 100 to y 130 gives delta 30 = 130 - 100, with action 2.
		assertEquals("scroll 0 delta 30.0 extent " + pad.getHeight() + " action 2", receive());
		// two fingers in mouse mode: a drag that turns sideways is measured on x from there
		click(home, R.id.rightMouseBtnVert1);
		// Index 1 shifted left by 8 marks the second finger going down, as
		// ACTION_POINTER_INDEX_SHIFT encodes it.
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 40, 50));
		assertEquals("scroll 0 delta 30.0 extent " + pad.getHeight() + " action 0", receive());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 90));
		// Moving from y 50 to y 90 gives delta 40.
		assertEquals("scroll 0 delta 40.0 extent " + pad.getHeight() + " action 2", receive());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 140, 95));
		// x jumps by 100 while y moves by only 5, so the scroll switches to kind 1, measured
		// against the pad's width, with delta reset to 0.
		assertEquals("scroll 1 delta 0.0 extent " + pad.getWidth() + " action 2", receive());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeRemoteSendsKeysAndTwoFingerScroll() throws Exception {
		Activity home = connectedPhone();
		click(home, R.id.mouseButton);
		click(home, R.id.imageButton4Hor);
		// 24 is KEYCODE_VOLUME_UP.
		assertEquals("key 24", receive());
		click(home, R.id.imageButton5Hor);
		assertEquals("key " + KeyEvent.KEYCODE_MEDIA_PREVIOUS, receive());
		click(home, R.id.imageButton8Hor);
		assertEquals("key " + KeyEvent.KEYCODE_MEDIA_STOP, receive());
		View pad = home.findViewById(R.id.touchZone);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 50, 0));
		assertEquals("pointer 0 single " + pad.getWidth() + "x" + pad.getHeight() + " (40.0,50.0)", receive());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 40, 50));
		// In landscape a second finger starts the scroll at delta 0.
		assertEquals("scroll 0 delta 0.0 extent " + pad.getHeight() + " action 0", receive());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 40, 90));
		assertEquals("scroll 0 delta 40.0 extent " + pad.getHeight() + " action 2", receive());
		// the drag turns sideways: the horizontal steps are measured on x from there
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 140, 95));
		assertEquals("scroll 1 delta 0.0 extent " + pad.getWidth() + " action 2", receive());
		pad.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 170, 95));
		// Moving from x 140 to x 170 gives 30 = 170 - 140, measured from where the drag turned
		// sideways.
		assertEquals("scroll 1 delta 30.0 extent " + pad.getWidth() + " action 2", receive());
	}

	@Test
	public void requestsKeepTheirFieldsOverTheWire() throws Exception {
		// Binds first so that every request's send reaches a socket that is listening.
		bindTvInput();
		WimoControlRequest control = new WimoControlRequest();
		control.setMode(1);
		control.setPositionX(300);
		control.setPositionY(-20);
		control.setButton(9);
		control.setDeltaX(-7);
		control.setDeltaY(12);
		// The negative values check that signed fields survive the round trip, parsed back through
		// the request's packet constructor.
		WimoControlRequest controlRead = new WimoControlRequest(sent(control));
		assertEquals("1 300 -20 9 -7 12", controlRead.getMode() + " " + controlRead.getPositionX() + " "
				+ controlRead.getPositionY() + " " + controlRead.getButton() + " " + controlRead.getDeltaX()
				+ " " + controlRead.getDeltaY());

		// Two hundred entries in each array make a body much larger than the other requests;
		// receivePacket's 8192-byte buffer has to hold it.
		PointArrayRequest points = new PointArrayRequest();
		points.setCount(200);
		points.setXs(new int[200]);
		points.setYs(new int[200]);
		points.setAmplitudes(new float[200]);
		points.setPhases(new float[200]);
		points.setDurations(new int[200]);
		assertEquals(200, new PointArrayRequest(sent(points)).getCount());

		StringPairRequest pair = new StringPairRequest();
		pair.setName("volume");
		// An empty value must come back as the empty string, not as null or a missing field.
		pair.setValue("");
		StringPairRequest pairRead = new StringPairRequest(sent(pair));
		assertEquals("volume", pairRead.getName());
		assertEquals("", pairRead.getValue());

		// a sensor's flag goes with its own event only
		InputEventSender.setCurrentDevice(new DeviceInfo(InetAddress.getLoopbackAddress().getHostAddress()));
		for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER}) {
			InputEventSender.sendSensorByType(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
					.setValues(new float[] {1, 2, 3}).build());
		}
		// The loop sends the gyroscope event first, so the first packet received must have flags 5
		// and the second flags 0.
		assertEquals(5, new MotionRequest(receivePacket()).getFlags());
		assertEquals(0, new MotionRequest(receivePacket()).getFlags());
		InputEventSender.release();
	}

	@Test
	public void keyboardAndGalleryBackSendKeys() throws Exception {
		Activity home = connectedPhone();
		AppHost.service.setSyncedStatus(NewService.State.CONNECTED);
		MainActivity main = (MainActivity) home;
		main.setFragment(5);
		// Lets the fragment switch run, so that findViewById can find the keyboard's text view.
		AppHost.idle(100);
		TextView typed = (TextView) home.findViewById(R.id.keyboardTextView);
		// A text change alone, with no key event, is what produces KEYCODE_A.
		typed.append("a");
		assertEquals("key " + KeyEvent.KEYCODE_A, receive());
		click(home, R.id.clear);
		assertEquals("key " + KeyEvent.KEYCODE_DEL, receive());
		main.setFragment(6);
		AppHost.idle(100);
		// The tag "7" and the id 7 are handed straight to the listener of the fragment tagged
		// "video", as if a grid cell had been clicked.
		View cell = new View(home);
		cell.setTag("7");
		((AdapterView.OnItemClickListener) main.getSupportFragmentManager().findFragmentByTag("video"))
				.onItemClick(null, cell, 0, 7);
		home.onBackPressed();
		// After the gallery item, the back press is sent to the TV as KEYCODE_BACK (4).
		assertEquals("key 4", receive());
	}

	@Test
	public void voiceSearchResultGoesToTheTvAsSearchAction() throws Exception {
		Activity home = connectedPhone();
		click(home, R.id.rControlButton);
		// without a speech recognizer the button does nothing
		shadowOf(AppHost.app()).checkActivities(true);
		click(home, R.id.speakerButton);
		// Drains every start the click recorded; none of them may be a speech recognition request.
		for (ShadowActivity.IntentForResult started; (started = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
			assertNotEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		}
		// Registering a ResolveInfo makes the recognizer intent resolvable, so the second click
		// does start it.
		shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
		click(home, R.id.speakerButton);
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> matches = new ArrayList<String>(List.of("weather in Riga", "whether"));
		// Returns two matches; only the first is expected as the search name.
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches));
		JSONObject json = new JSONObject();
		// Skips other messages written to the TV until search_action arrives; each poll waits up
		// to 20 seconds, and a null result fails the test.
		while (!json.optString("method").equals("search_action")) {
			String message = written.poll(20, TimeUnit.SECONDS);
			assertNotNull("no search_action written to the TV", message);
			json = new JSONObject(message);
		}
		assertEquals("weather in Riga", json.getString("name"));
		assertEquals("search_voice", json.getString("key"));
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvStartsTheWebSearch() throws Exception {
		NewService tv = AppHost.startService();
		// Passes the JSON to the service as if it had arrived from the phone.
		tv.read("{\"method\":\"search_action\",\"name\":\"weather in Riga\",\"key\":\"search_voice\",\"position\":-1}");
		Intent started = null;
		// Checks every 50 ms, for up to 20 seconds, until the service has started an activity.
		for (long end = System.currentTimeMillis() + 20000; started == null && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			started = shadowOf(AppHost.app()).getNextStartedActivity();
		}
		assertNotNull("no activity started", started);
		assertEquals(Intent.ACTION_WEB_SEARCH, started.getAction());
		assertEquals("weather in Riga", started.getStringExtra(SearchManager.QUERY));
		// a message without its key puts the phrase into the search line
		LinkedBlockingQueue<String> searchLine = new LinkedBlockingQueue<String>();
		// Registered before the second message is sent, so that its broadcast cannot be missed.
		LocalBroadcastManager.getInstance(AppHost.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				searchLine.add(intent.getStringExtra("key"));
			}
		}, new IntentFilter("actionbar"));
		tv.read("{\"method\":\"search_action\",\"name\":\"weather\",\"position\":2}");
		for (long end = System.currentTimeMillis() + 20000; searchLine.isEmpty() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			// Runs pending main-looper work, where the local broadcast is delivered.
			AppHost.idle(50);
		}
		assertEquals("weather", searchLine.poll());
	}

	/**
	 * The phone program connected to the TV: its service's connection holds the TV's address
	 * (loopback, as JmDNS finds the TV on this machine) and takes the messages written to the TV.
	 */
	private Activity connectedPhone() throws Exception {
		bindTvInput();
		NewService service = AppHost.startService();
		// Dropped first so that only the replacement processor below is used.
		service.disconnect();
		SocketProcessor connection = new SocketProcessor(service) {
			{
				// An instance initializer sets the protected address before the object is used.
				mAddress = InetAddress.getLoopbackAddress();
			}

			@Override
			public void initConnection() {
			}

			@Override
			public void write(String text) {
				written.add(text);
			}
		};
		// The field is private, so it can only be swapped by reflection.
		Field processor = NewService.class.getDeclaredField("mSocketProcessor");
		processor.setAccessible(true);
		processor.set(service, connection);
		// Launched after the swap, so the activity works through the replaced processor.
		return AppHost.launch();
	}

	/** UDP 56456 on this machine stands for the TV's input service. */
	private void bindTvInput() throws Exception {
		// Retries every 200 ms while the port is busy, and rethrows the BindException once 20
		// seconds have passed.
		for (long end = System.currentTimeMillis() + 20000; tvInput == null; ) {
			try {
				tvInput = new DatagramSocket(56456);
			} catch (BindException busy) {
				if (System.currentTimeMillis() > end) {
					throw busy;
				}
				Thread.sleep(200);
			}
		}
		// Bounds every receive to 20 seconds, which receivePacket turns into an assertion failure.
		tvInput.setSoTimeout(20000);
	}

	/** What the request's own send puts on the wire, received at the TV's input. */
	private Packet sent(BaseRequest request) throws Exception {
		request.setAddress(InetAddress.getLoopbackAddress().getHostAddress());
		request.send(56456);
		// Closing right after send is fine, because the datagram is already queued at tvInput.
		request.close();
		return receivePacket();
	}

	private Packet receivePacket() throws Exception {
		byte[] buffer = new byte[8192];
		DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
		try {
			tvInput.receive(datagram);
		} catch (SocketTimeoutException e) {
			throw new AssertionError("no packet at the TV's input");
		}
		// Uses only the received length, so stale bytes at the end of the buffer are never parsed.
		return new Packet(buffer, datagram.getLength());
	}

	private static MotionEvent twoFingers(int action, float x, float y) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// The second finger is 40 px to the right of the first at the same y, so the reported
			// position follows the first finger.
			at[i].x = x + 40 * i;
			at[i].y = y;
		}
		// The arguments are down time 0, event time 5, two pointers, no meta or button state,
		// precision 1 on both axes, and zero for device, edge flags, source and flags.
		return MotionEvent.obtain(0, 5, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The message uses the resource entry name, so a missing view tells which id failed.
		assertNotNull(activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		// Lets posted UI work run before the caller reads the socket or finds views.
		AppHost.idle(100);
	}

	/** The next datagram at the TV's input, read as the stand-in does. */
	private String receive() throws Exception {
		Packet packet = receivePacket();
		byte[] b = packet.getBody();
		switch (packet.getCommandId()) {
			case 769:
				// Key packets hold the key code in body bytes 1 to 4.
				return "key " + ByteUtils.bytesToUnsignedInt(b, 1, 4);
			case 513:
				// Body byte 0 marks multi, bytes 2-3 hold the action, bytes 4-7 the size, and the
				// floats sit at bytes 9-12 and 13-16.
				return "pointer " + ByteUtils.bytesToUnsignedInt(b, 2, 3) + (b[0] != 0 ? " multi " : " single ")
						+ ByteUtils.bytesToUnsignedInt(b, 4, 5) + "x" + ByteUtils.bytesToUnsignedInt(b, 6, 7)
						+ " (" + ByteUtils.bytesToFloat(Arrays.copyOfRange(b, 9, 13))
						+ "," + ByteUtils.bytesToFloat(Arrays.copyOfRange(b, 13, 17)) + ")";
			case 1025:
				ScrollControlRequest scroll = new ScrollControlRequest(packet);
				// The expected strings print positionX as the extent and positionY as the action.
				return "scroll " + scroll.getKind() + " delta " + scroll.getDelta()
						+ " extent " + scroll.getPositionX() + " action " + scroll.getPositionY();
			default:
				// Any other command is named by its id, so an unexpected packet shows up in the
				// assertion message.
				return "command " + packet.getCommandId();
		}
	}
}
