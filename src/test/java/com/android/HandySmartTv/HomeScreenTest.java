/*
 * Robolectric tests that start the service, launch through AppHost and check the home
 * MainActivity. On the TV configuration they look for the horizontal pager and the left panel. On
 * the phone they check the portrait pager, and that back still leaves a screen after a recreate.
 * Visible texts come from AppHost.texts.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.host.AppHost;

import java.util.List;

import net.handysmart.android.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Both programs start from the splash into MainActivity's home pager. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Tears the host down, so each test starts fresh.
	 */
	@After
	public void stop() throws Exception {
		AppHost.stop();
	}

	@Test
	@Config(qualifiers = "xlarge-land-television")
	public void tvShowsPagesSideBySideBesideTheLeftPanel() throws InterruptedException {
		AppHost.startService();
		Activity home = AppHost.launch();

		assertTrue(home instanceof MainActivity);
		assertNotNull(home.findViewById(R.id.pager_horizontal));
		assertNotNull(home.findViewById(R.id.leftPanelListView));
		// the third page, past the pager's offscreen limit, lists its shortcuts too
		List<String> texts = AppHost.texts(home);
		// Later pages fill in asynchronously. The texts are re-read up to 100 times, with a 50 ms
		// sleep and an idle each round.
		for (int i = 0; i < 100 && !texts.contains("Pluto TV"); i++) {
			Thread.sleep(50);
			AppHost.idle(100);
			texts = AppHost.texts(home);
		}
		assertTrue(texts.toString(), texts.containsAll(List.of("Video", "Applications", "TV channels", "Pluto TV")));
	}

	@Test
	public void phoneBackLeavesAScreenAlsoAfterARotation() {
		AppHost.startService();
		MainActivity home = (MainActivity) AppHost.launch();
		// Index 7 shows the screen whose list is myImageFolders.
		home.setFragment(7);
		AppHost.idle(100);
		assertNotNull(home.findViewById(R.id.myImageFolders));

		// recreate replaces the activity as a rotation would. Back must work on the new instance
		// and return from the folders to the pager.
		home = (MainActivity) AppHost.recreate();
		home.onBackPressed();
		AppHost.idle(100);
		assertNull(home.findViewById(R.id.myImageFolders));
		assertNotNull(home.findViewById(R.id.pager));
	}

	@Test
	public void phoneShowsThePortraitPager() {
		AppHost.startService();
		Activity home = AppHost.launch();

		assertTrue(home instanceof MainActivity);
		assertNotNull(home.findViewById(R.id.pager));
		// The phone layout has the vertical pager only, not the horizontal one.
		assertNull(home.findViewById(R.id.pager_horizontal));
		List<String> texts = AppHost.texts(home);
		assertTrue(texts.toString(), texts.containsAll(List.of("Video", "Applications", "Games", "Music")));
	}
}
