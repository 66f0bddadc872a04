package com.android.HandySmartTv.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the TV program ({@code -Dtest=Start#tv}) or the phone program ({@code -Dtest=Start#phone}):
 * prints the screen's texts and the started activities, saves a screenshot to {@code -Dshot=PATH}
 * and keeps the app running for {@code -Dseconds=N}; {@code -Dinstall=PACKAGE} installs that package
 * on it after the start. The TV's media store holds the media files of the folder
 * {@code -Dmedia=PATH}. Not one of the tests: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = P2pHost.class)
public class Start {

	/**
	 * The television qualifier gives the TV configuration; phone runs with Robolectric's default
	 * device.
	 */
	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tv() throws Exception {
		// Filled before the app starts, so the media store already holds the files at launch.
		if (System.getProperty("media") != null) {
			MediaHost.fill(new java.io.File(System.getProperty("media")));
		}
		run();
	}

	@Test
	public void phone() throws Exception {
		run();
	}

	private void run() throws Exception {
		AppHost.startService();
		AppHost.launch();
		if (System.getProperty("install") != null) {
			AppHost.installPackage(System.getProperty("install"));
		}
		System.out.println("screen: " + AppHost.texts(AppHost.current));
		String shot = System.getProperty("shot", "screen.png");
		AppHost.screenshot(AppHost.current, shot);
		System.out.println("screenshot: " + shot);
		// Seconds defaults to 0; a value that is not a number throws NumberFormatException.
		AppHost.run(Integer.parseInt(System.getProperty("seconds", "0")));
		// Same path as the first shot, so the screen after the run overwrites it.
		AppHost.screenshot(AppHost.current, shot);
	}
}
