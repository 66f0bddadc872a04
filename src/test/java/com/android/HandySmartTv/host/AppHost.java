package com.android.HandySmartTv.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.HandySmartTv.activities.SplashActivity;
import com.android.HandySmartTv.controller.NewService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part of running the app under Robolectric, which Android itself does on a device:
 * this machine's loopback address as the Wi-Fi address, NewService created and handed to every
 * bind, the activities the app starts in its own package launched, and the main looper run.
 */
public final class AppHost {

	private AppHost() {}

	/** The running service, created by {@link #startService()}. */
	public static NewService service;

	/** The activity in front. */
	public static Activity current;

	private static final List<ActivityController<? extends Activity>> started =
			new ArrayList<ActivityController<? extends Activity>>();

	private static ServiceController<NewService> serviceController;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets the Wi-Fi address to this machine's loopback address, creates NewService and hands its
	 * binder to the binds that the application, the content provider and the activities make.
	 */
	public static NewService startService() {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		serviceController = Robolectric.buildService(NewService.class).create();
		service = serviceController.get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), NewService.class), service.onBind(null));
		idle(0);
		return service;
	}

	/** Starts the app from its launcher activity and runs it through the splash into MainActivity. */
	public static Activity launch() {
		show(Robolectric.buildActivity(SplashActivity.class));
		idle(1500);
		return current;
	}

	private static void show(ActivityController<? extends Activity> controller) {
		started.add(controller);
		current = controller.setup().get();
	}

	/**
	 * Ends the app as Android would: destroys the started activities and the service, so a
	 * following test starts with fresh instances.
	 */
	public static void stop() {
		for (ActivityController<? extends Activity> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
		if (serviceController != null) {
			serviceController.destroy();
			serviceController = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper for the given time of the app's clock and launches each activity of
	 * this package that the app started meanwhile; every started intent is printed.
	 */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			System.out.println("started: " + intent);
			follow(intent);
		}
	}

	private static void follow(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(app().getPackageName())) {
			return;
		}
		try {
			show(Robolectric.buildActivity(
					Class.forName(component.getClassName()).asSubclass(Activity.class), intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Keeps the app running for the given seconds of real time, the main looper pumped. */
	public static void run(int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		List<String> shown = texts(current);
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			idle(100);
			List<String> now = texts(current);
			if (!now.equals(shown)) {
				shown = now;
				System.out.println("screen: " + shown);
			}
		}
	}

	/** The texts of the shown views of the activity's window, action bar included. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Ends the TV's web server, which lives as long as the app's process (NewService.onDestroy
	 * leaves it running), so that a following test's TV serves on port 8089.
	 */
	public static void stopWebServer() throws ReflectiveOperationException {
		if (service != null) {
			java.lang.reflect.Field server = NewService.class.getDeclaredField("webServer");
			server.setAccessible(true);
			if (server.get(service) != null) {
				((com.android.HandySmartTv.network.WebServer) server.get(service)).stop();
			}
		}
	}
}
