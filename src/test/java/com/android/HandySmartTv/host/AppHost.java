package com.android.HandySmartTv.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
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
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.network.ServerGeneralConnector;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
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
		// Android creates the content provider with the process; it starts and binds the service.
		app().getContentResolver().acquireContentProviderClient(
				app().getString(net.handysmart.android.launcher.R.string.authority)).close();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		serviceController = Robolectric.buildService(NewService.class).create();
		service = serviceController.get();
		ComponentName name = new ComponentName(app(), NewService.class);
		// Binds made from now on get this binder directly. Binds made earlier are connected by the
		// loop below.
		shadowOf(app()).setComponentNameAndServiceForBindService(name, service.onBind(null));
		// Binds made before the service ran (the application's, the content provider's) are
		// connected once it runs, as Android connects them.
		for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
			connection.onServiceConnected(name, service.onBind(null));
		}
		// Runs only what is due now, without moving the clock, and launches any activity the
		// connections started.
		idle(0);
		return service;
	}

	/** The launcher's intent, which started the app's task. */
	private static Intent root;

	/** Starts the app from its launcher activity and runs it through the splash into MainActivity. */
	public static Activity launch() {
		root = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		show(Robolectric.buildActivity(SplashActivity.class, root));
		// 1500 ms of app clock lets the splash's delayed start of the next activity run; idle then
		// launches it.
		idle(1500);
		return current;
	}

	private static void show(ActivityController<? extends Activity> controller) {
		// Kept in launch order, so the last element is the front activity that recreate and back
		// work on.
		started.add(controller);
		current = controller.setup().get();
	}

	/**
	 * Ends the app as Android would: destroys the started activities and the service, so a
	 * following test starts with fresh instances.
	 */
	public static void stop() throws ReflectiveOperationException, InterruptedException, IOException {
		if (service != null) {
			// The fields are read by reflection, so renaming them in NewService or
			// ServerGeneralConnector breaks this lookup at run time.
			Object connector = read(service, NewService.class, "mSocketProcessor");
			if (connector instanceof ServerGeneralConnector) {
				awaitTvSockets(read(connector, ServerGeneralConnector.class, "mJmDNSConnector"));
			}
		}
		for (ActivityController<? extends Activity> controller : started) {
			// Only activities not yet destroyed go through pause, stop and destroy.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
		if (serviceController != null) {
			serviceController.destroy();
			serviceController = null;
		}
		// Runs the tasks that the destroy callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper for the given time of the app's clock and launches each activity of
	 * this package that the app started meanwhile; every started intent is printed.
	 */
	public static void idle(long millis) {
		// Advances the looper clock by millis, running messages due in that span. 0 runs only
		// those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent intent;
		// Drains every started intent, including ones started while follow idles the looper for a
		// new activity.
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			System.out.println("started: " + intent);
			follow(intent);
		}
	}

	private static void follow(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null && app().getPackageName().equals(intent.getPackage())) {
			// An intent limited to this package starts the package's activity that matches it.
			ResolveInfo match = app().getPackageManager().resolveActivity(intent, 0);
			component = match == null ? null
					: new ComponentName(match.activityInfo.packageName, match.activityInfo.name);
		}
		// Intents for other packages, or ones that resolve to nothing, are only printed.
		if (component == null || !component.getPackageName().equals(app().getPackageName())) {
			return;
		}
		// The launcher's intent with FLAG_ACTIVITY_NEW_TASK is not launched while the front
		// activity is not finishing. Once it is finishing, the intent starts a fresh launcher
		// activity.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && intent.filterEquals(root)
				&& !current.isFinishing()) {
			// The launcher's intent in a new task brings the app's running task to the front.
			return;
		}
		try {
			show(Robolectric.buildActivity(
					Class.forName(component.getClassName()).asSubclass(Activity.class), intent));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Runs what the new activity posted during setup. Activities it starts are picked up by
		// the loop in idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the TV's JmDNS connector has opened its server sockets: Android stops a
	 * service long after its start, so that NewService.onDestroy closes what its threads opened.
	 */
	private static void awaitTvSockets(Object jmdnsConnector)
			throws ReflectiveOperationException, InterruptedException {
		((Thread) read(jmdnsConnector, jmdnsConnector.getClass(), "mThread")).join(60000);
		// This field is declared on SocketProcessor, so it is looked up there rather than on the
		// connector's own class.
		Object worker = read(jmdnsConnector, SocketProcessor.class, "mSocketWorker");
		long end = System.currentTimeMillis() + 20000;
		while (worker != null && System.currentTimeMillis() < end
				&& (read(worker, worker.getClass(), "mServerSocket") == null
						|| read(worker, worker.getClass(), "mWritingServerSocket") == null)) {
			Thread.sleep(50);
		}
	}

	private static Object read(Object object, Class<?> declaring, String name)
			throws ReflectiveOperationException {
		Field field = declaring.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Keeps the app running for the given seconds of real time, the main looper pumped. */
	public static void run(int seconds) throws InterruptedException {
		// 1000L makes the product long, so a large seconds value cannot overflow int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		List<String> shown = texts(current);
		while (System.currentTimeMillis() < end) {
			// 100 ms of real time, then 100 ms of looper clock, so the app clock keeps roughly in
			// step with the threads working meanwhile.
			Thread.sleep(100);
			idle(100);
			List<String> now = texts(current);
			// Prints only when the screen's texts change.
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
		// Invisible and gone views are skipped together with all their children.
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
		// The decor view must have been laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Recreates the activity in front, as a rotation does. */
	public static Activity recreate() {
		// The controller stays in the list, now holding the new activity instance.
		current = started.get(started.size() - 1).recreate().get();
		idle(0);
		return current;
	}

	/**
	 * Leaves the activity in front as the Back key does: it is finished and destroyed, and the
	 * activity under it, which the host left resumed when the other started, is paused and
	 * resumed again.
	 */
	public static Activity back() {
		// Throws IndexOutOfBoundsException when no activity was started.
		ActivityController<? extends Activity> top = started.remove(started.size() - 1);
		top.get().onBackPressed();
		top.pause().stop().destroy();
		// The topmost activity that is not finishing becomes current. If all are finishing,
		// current keeps the destroyed one.
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).get().isFinishing()) {
				current = started.get(i).pause().resume().get();
				break;
			}
		}
		idle(0);
		return current;
	}

	/**
	 * Installs a package (its name as label, a plain teal icon) and sends PACKAGE_ADDED, as Android does.
	 * Robolectric registers the manifest's receivers with their actions only: the data scheme
	 * "package" of the package receivers' filters is added first, so that PACKAGE_ADDED and
	 * PACKAGE_REMOVED ("package:NAME") reach them.
	 */
	public static void installPackage(String packageName) {
		Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		icon.eraseColor(0xFF00897B);
		installPackage(packageName, new android.graphics.drawable.BitmapDrawable(app().getResources(), icon));
	}

	/** Installs a package with the given launcher icon, as {@link #installPackage(String)} does. */
	public static void installPackage(String packageName, android.graphics.drawable.Drawable icon) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
			android.content.IntentFilter filter = wrapper.getIntentFilter();
			// The check keeps repeated installs from adding the scheme again; only filters for
			// PACKAGE_ADDED are touched.
			if (filter.hasAction(Intent.ACTION_PACKAGE_ADDED) && !filter.hasDataScheme("package")) {
				filter.addDataScheme("package");
			}
		}
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
		shadowOf(app().getPackageManager()).setApplicationIcon(packageName, icon);
		app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
				android.net.Uri.parse("package:" + packageName)));
		idle(0);
	}
}
