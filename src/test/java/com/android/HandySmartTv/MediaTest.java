/*
 * Robolectric tests for videos, photos and music. Before each test a temporary folder is filled
 * with images, a video and tracks, and MediaHost.fill loads them into the media store. The TV
 * tests read those rows through the media fragments, through the TV's web server, and through
 * commands given to the service's read. The phone tests start a WebServer in the test JVM and a
 * TvPeer on loopback sockets that records each message the phone sends. Android work is
 * asynchronous, so checks go through waitFor, which idles the main looper and polls for up to 30
 * seconds.
 */
package com.android.HandySmartTv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.activities.OpenImage;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.AudioBaseFragment;
import com.android.HandySmartTv.host.AppHost;
import com.android.HandySmartTv.host.MediaHost;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.network.ClientSocketWorker;
import com.android.HandySmartTv.network.HttpClient;
import com.android.HandySmartTv.network.WebServer;
import com.android.HandySmartTv.tools.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.handysmart.android.launcher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The TV's videos, photos and music: on the TV from its media store, and on the phone from the TV's
 * web server, each opening and scroll mirrored on the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Qualifiers that run the app in its TV configuration.
	 */
	private static final String TV = "xlarge-land-television";
	/**
	 * Image bytes written for every photo file. The album-art test expects the decoded bitmap to
	 * be one pixel wide.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	private File media;
	/**
	 * Only connectPhone sets web and tv. stop checks both for null because the TV tests never
	 * create them.
	 */
	private WebServer web;
	private TvPeer tv;

	@Before
	public void fillMediaStore() throws IOException {
		// A new temporary folder for each test. Camera holds a.png and b.png. Music holds
		// cover.png and two wav files. Trips holds c.png plus the series added below.
		media = Files.createTempDirectory("media").toFile();
		for (String image : new String[] {"Camera/a.png", "Camera/b.png", "Trips/c.png", "Music/cover.png"}) {
			write(image, PNG);
		}
		write("Movies/clip.mp4", new byte[16]);
		write("Music/one.wav", new byte[16]);
		write("Music/two.wav", new byte[16]);
		// Forty tracks, track10 to track49, so position 39 in Long is the last one.
		for (int i = 10; i < 50; i++) {
			write("Long/track" + i + ".wav", new byte[16]);
		}
		// 150 more photos beside c.png give Trips 151 photos, so position 150 is the last.
		for (int i = 100; i < 250; i++) {
			write("Trips/p" + i + ".png", PNG);
		}
		// Runs after every file is written, so the media store sees all of them.
		MediaHost.fill(media);
	}

	@After
	public void stop() throws Exception {
		// The host stops first, then the phone-side web server and peer sockets.
		AppHost.stop();
		if (web != null) {
			web.stop();
		}
		if (tv != null) {
			tv.close();
		}
	}

	// ---------------------------------------------------------------- on the TV

	@Test
	@Config(qualifiers = TV)
	public void tvVideoGridPlaysTheVideo() {
		// a video whose frames cannot be read keeps the placeholder
		ShadowMediaMetadataRetriever.reset();
		// Index 6 shows the video grid. Movies/clip.mp4 is its only row.
		MainActivity home = start();
		home.setFragment(6);
		AbsListView grid = list(home, R.id.myImageFiles, 1);
		assertTrue(AppHost.texts(home).contains("clip.mp4"));
		// getCreatedFromResId shows the thumbnail is still the preview drawable resource.
		assertEquals(R.drawable.preview, shadowOf(
				((ImageView) grid.getChildAt(0).findViewById(R.id.thumbImageVideo)).getDrawable()).getCreatedFromResId());

		click(grid, 0);
		Intent play = started();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"), play.getData());
	}

	@Test
	@Config(qualifiers = TV)
	public void tvPhotoFolderOpensItsPhotosAndAPhotoOpensFullScreen() {
		MainActivity home = start();
		home.setFragment(7);
		// Only Camera, Music and Trips hold images, so there are three folders, in that order.
		AbsListView folders = list(home, R.id.myImageFolders, 3);
		assertEquals(Arrays.asList("Camera", "Music", "Trips"), rowTexts(folders, R.id.imgFolderName));

		// Camera's rows are a.png and b.png, so row 1 opens b.png.
		click(folders, 0);
		AbsListView photos = list(home, R.id.myImageFiles, 2);
		click(photos, 1);
		Intent view = started();
		assertEquals(row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "b.png"), view.getData());
		assertEquals("image/*", view.getType());

		// Android resolves the VIEW intent to this package's OpenImage.
		assertEquals(OpenImage.class.getName(),
				AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
	}

	@Test
	@Config(qualifiers = TV)
	public void tvAudioListsFoldersThenFilesWithAlbumArtAndPlaysAFile() throws IOException {
		// The extra folder Mixes/mix.wav shows as "mix.wav", between "Long" and "Music".
		addTrackInAFolderOfItsName();
		MainActivity home = start();
		home.setFragment(8);
		AbsListView folders = list(home, R.id.folderList, 3);
		assertEquals(Arrays.asList("Long", "mix.wav", "Music"), rowTexts(folders, R.id.folderName));

		// Row 2 is Music. Its second file must play by file URI, not by a media store row.
		click(folders, 2);
		AbsListView files = list(home, R.id.fileList, 2);
		assertEquals(Arrays.asList("one.wav", "two.wav"), rowTexts(files, R.id.itemName));

		click(files, 1);
		Intent play = started();
		assertEquals("audio/*", play.getType());
		assertEquals(Uri.fromFile(new File(media, "Music/two.wav").getAbsoluteFile()), play.getData());
	}

	@Test
	@Config(qualifiers = TV)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tvShowsAPhotoFullScreenAndATracksAlbumArt() {
		// Reading a file through the media store closes a file descriptor, which Robolectric does by
		// reflection into java.io: the JVM must open it (--add-opens java.base/java.io=ALL-UNNAMED).
		Intent view = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png"), "image/*");
		// OpenImage, given a VIEW intent for a.png's row, must show a drawable.
		Activity image = Robolectric.buildActivity(OpenImage.class, view).setup().get();
		assertNotNull(((ImageView) image.findViewById(R.id.fullImage)).getDrawable());

		MainActivity home = start();
		home.setFragment(8);
		// Without the extra folder there are two, Long and Music. Row 1 opens Music.
		click(list(home, R.id.folderList, 2), 1);
		ImageView art = (ImageView) list(home, R.id.fileList, 2).getChildAt(0).findViewById(R.id.itemImage);
		// cover.png, 1 pixel wide, beside the files is their album's art
		waitFor(() -> art.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) art.getDrawable()).getBitmap().getWidth() == 1);
	}

	@Test
	@Config(qualifiers = TV)
	public void tvWebServerAnswersEachMethod() throws Exception {
		addTrackInAFolderOfItsName();
		start();
		// Reads the service's private webServer. If it is not alive, the port was taken.
		Field server = NewService.class.getDeclaredField("webServer");
		server.setAccessible(true);
		assertTrue("port 8089 is held by another program", ((WebServer) server.get(AppHost.service)).isAlive());
		String tv = "http://127.0.0.1:8089?method=";

		JSONArray videos = json(tv + "getVideos");
		assertEquals(1, videos.length());
		assertEquals("clip.mp4", videos.getJSONObject(0).getString("_display_name"));

		JSONArray folders = json(tv + "getImagesFolders");
		assertEquals(3, folders.length());
		assertEquals("Camera", folders.getJSONObject(0).getString("bucket_display_name"));
		// folderId takes the first folder's bucket_id.
		JSONArray camera = json(tv + "getImagesByFolder&folderId=" + folders.getJSONObject(0).getString("bucket_id"));
		assertEquals(2, camera.length());
		assertEquals(id(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png"), camera.getJSONObject(0).getLong("_id"));

		JSONArray audioFolders = json(tv + "getAudioFolders");
		assertEquals(3, audioFolders.length());
		// Audio folders are given as absolute paths with a trailing "/". The extra folder sits at
		// index 1.
		assertEquals(new File(media, "Mixes/mix.wav").getAbsolutePath() + "/", audioFolders.getJSONObject(1).getString("_data"));
		String music = audioFolders.getJSONObject(2).getString("_data");
		assertEquals(new File(media, "Music").getAbsolutePath() + "/", music);
		// The folder path is URL-encoded because it holds slashes.
		JSONArray files = json(tv + "getAudioFiles&folderName=" + URLEncoder.encode(music, "utf-8"));
		assertEquals(2, files.length());
		assertEquals("one.wav", files.getJSONObject(0).getString("_display_name"));
		assertTrue(files.getJSONObject(0).getLong("album_id") > 0);

		long clip = id(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
		long photo = id(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png");
		// Both thumbnail methods must answer with PNG bytes.
		assertTrue(isPng(bytes(tv + "getThumbnailVideo&mediaId=" + clip)));
		assertTrue(isPng(bytes(tv + "getThumbnailImage&mediaId=" + photo)));
		// a thumbnail that cannot be saved is an error, not an empty image
		File thumbnails = new File(Environment.getExternalStorageDirectory(), "handyThumbnails");
		// Deletes the saved thumbnails first, because File.delete fails on a folder that still has
		// files. An empty file then takes the folder's name, so no new thumbnail can be saved
		// there.
		for (File saved : thumbnails.listFiles()) {
			saved.delete();
		}
		thumbnails.delete();
		Files.write(thumbnails.toPath(), new byte[0]);
		long other = id(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png");
		assertEquals(500, ((HttpURLConnection) new URL(tv + "getThumbnailImage&mediaId=" + other).openConnection())
				.getResponseCode());

		// An app icon is served from a file named after the package in the app's files folder. An
		// unknown name, or one containing "../", gets the plain "OK" answer instead.
		byte[] icon = {1, 2, 3};
		Files.write(new File(AppHost.app().getFilesDir(), "com.example.game").toPath(), icon);
		assertArrayEquals(icon, bytes(tv + "getThumbnailApp&packageName=com.example.game"));
		assertEquals("OK", HttpClient.getHtml(tv + "getThumbnailApp&packageName=com.example.none"));
		assertEquals("OK", HttpClient.getHtml(tv + "getThumbnailApp&packageName=../com.example.game"));
	}

	@Test
	@Config(qualifiers = TV)
	public void tvOpensAndScrollsWhatThePhoneOpensAndScrolls() throws Exception {
		MainActivity home = start();
		NewService service = AppHost.service;

		// show_fragment switches the TV's screen. open_video starts the row with that _id.
		service.read("{\"method\":\"show_fragment\",\"type\":\"video\"}");
		list(home, R.id.myImageFiles, 1);
		long clip = id(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4");
		service.read("{\"method\":\"open_video\",\"_id\":" + clip + "}");
		assertEquals(row(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"), started().getData());

		service.read("{\"method\":\"show_fragment\",\"type\":\"photo\"}");
		list(home, R.id.myImageFolders, 3);
		// Here the bucket_display_name key carries the bucket id that bucket() returns.
		service.read(new JSONObject().put("method", "open_photos_folder")
				.put("bucket_display_name", bucket("Trips")).toString());
		AbsListView photos = list(home, R.id.myImageFiles, 3);
		// Before the scroll, position 150 is off screen. scroll_gallery must make it the last
		// visible position.
		assertTrue(photos.getLastVisiblePosition() < 150);
		service.read("{\"method\":\"scroll_gallery\",\"first_item\":150}");
		waitFor(() -> photos.getLastVisiblePosition() == 150);
		long photo = id(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png");
		service.read("{\"method\":\"open_photo\",\"_id\":" + photo + "}");
		Intent view = started();
		assertEquals(row(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "c.png"), view.getData());
		assertEquals("image/*", view.getType());

		service.read("{\"method\":\"show_fragment\",\"type\":\"audio\"}");
		list(home, R.id.folderList, 2);
		// open_audio_folder takes the absolute folder path with its trailing "/".
		// scroll_audio_files 39 must bring the last track into view.
		String longFolder = new File(media, "Long").getAbsolutePath() + "/";
		service.read(new JSONObject().put("method", "open_audio_folder").put("_data", longFolder)
				.put("position", 0).toString());
		AbsListView files = list(home, R.id.fileList, 3);
		assertTrue(files.getLastVisiblePosition() < 39);
		service.read("{\"method\":\"scroll_audio_files\",\"first_item\":39}");
		waitFor(() -> files.getLastVisiblePosition() == 39);

		String track = longFolder + "track49.wav";
		// open_audio gives a file path, and the TV plays it by file URI.
		service.read(new JSONObject().put("method", "open_audio").put("_data", track).toString());
		Intent play = started();
		assertEquals("audio/*", play.getType());
		assertEquals(Uri.fromFile(new File(track)), play.getData());
	}

	// ---------------------------------------------------------------- on the phone

	@Test
	public void phoneListsTheTvsVideosAndPlaysOneOnTheTvBehindABanner() throws Exception {
		// The phone lists the TV's videos through the web server and tells the TV which screen it
		// shows. A click sends open_video and shows the banner. The first back only hides the
		// banner. The second back leaves the grid.
		MainActivity phone = connectPhone();
		phone.setFragment(6);
		AbsListView grid = list(phone, R.id.myImageFiles, 1);
		tv.shown("video");
		assertTrue(AppHost.texts(phone).contains("clip.mp4"));

		click(grid, 0);
		assertEquals(id(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4"),
				tv.received("open_video").getLong("_id"));
		View banner = phone.findViewById(R.id.linearOpened);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(AppHost.texts(phone).contains("The video is playing on the TV"));

		phone.onBackPressed();
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertNotNull(phone.findViewById(R.id.myImageFiles));
		phone.onBackPressed();
		waitFor(() -> phone.findViewById(R.id.myImageFiles) == null);
	}

	@Test
	public void phoneListsTheTvsPhotoFoldersAndPhotosAndShowsOneOnTheTv() throws Exception {
		// A folder click sends open_photos_folder with the folder's bucket id. A photo click sends
		// open_photo with its _id and shows the banner. Two backs lead back to the folders.
		MainActivity phone = connectPhone();
		phone.setFragment(7);
		AbsListView folders = list(phone, R.id.myImageFolders, 3);
		tv.shown("photo");
		assertEquals(Arrays.asList("Camera", "Music", "Trips"), rowTexts(folders, R.id.imgFolderName));

		click(folders, 0);
		AbsListView photos = list(phone, R.id.myImageFiles, 2);
		assertEquals(bucket("Camera"), tv.received("open_photos_folder").getString("bucket_display_name"));
		click(photos, 0);
		assertEquals(id(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "a.png"),
				tv.received("open_photo").getLong("_id"));
		View banner = phone.findViewById(R.id.linearOpened);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(AppHost.texts(phone).contains("The picture is shown on the TV"));

		phone.onBackPressed();
		idle();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		phone.onBackPressed();
		list(phone, R.id.myImageFolders, 3);
	}

	@Test
	public void phoneListsTheTvsMusicAndPlaysATrackOnTheTv() throws Exception {
		// Without the extra folder, the phone lists Long and Music. open_audio_folder carries the
		// folder path and the clicked row, here 1.
		MainActivity phone = connectPhone();
		phone.setFragment(8);
		AbsListView folders = list(phone, R.id.folderList, 2);
		tv.shown("audio");
		assertEquals(Arrays.asList("Long", "Music"), rowTexts(folders, R.id.folderName));

		click(folders, 1);
		String music = new File(media, "Music").getAbsolutePath() + "/";
		JSONObject folder = tv.received("open_audio_folder");
		assertEquals(music, folder.getString("_data"));
		assertEquals(1, folder.getInt("position"));
		AbsListView files = list(phone, R.id.fileList, 2);
		assertEquals(Arrays.asList("one.wav", "two.wav"), rowTexts(files, R.id.itemName));

		click(files, 0);
		assertEquals(music + "one.wav", tv.received("open_audio").getString("_data"));
		assertEquals(View.VISIBLE, phone.findViewById(R.id.linearOpened).getVisibility());
		assertTrue(AppHost.texts(phone).contains("The track is playing on the TV"));

		// back hides the banner also once the service is gone
		((AudioBaseFragment) phone.getSupportFragmentManager().findFragmentByTag("audio")).onServiceDisconnected(null);
		// back is static, takes the fragment manager and the tag "main", and must still hide the
		// banner.
		AudioBaseFragment.back(phone.getSupportFragmentManager(), "main");
		assertEquals(View.INVISIBLE, phone.findViewById(R.id.linearOpened).getVisibility());
	}

	@Test
	public void phoneScrollingTheTvsPhotosAndTracksScrollsTheTvsLists() throws Exception {
		MainActivity phone = connectPhone();
		phone.setFragment(7);
		// Row 2 is Trips.
		click(list(phone, R.id.myImageFolders, 3), 2);
		AbsListView photos = list(phone, R.id.myImageFiles, 3);
		photos.smoothScrollToPosition(150);
		waitFor(() -> photos.getLastVisiblePosition() == 150);
		// the TV is sent the edge that came into view, at the latest when the scroll stops there
		while (tv.received("scroll_gallery").getInt("first_item") != 150) {
		}

		phone.setFragment(8);
		AbsListView folders = list(phone, R.id.folderList, 2);
		click(folders, 0);
		AbsListView files = list(phone, R.id.fileList, 3);

		files.smoothScrollToPosition(39);
		waitFor(() -> files.getLastVisiblePosition() == 39);
		// Drains scroll_audio_files messages the same way, until the one for 39.
		while (tv.received("scroll_audio_files").getInt("first_item") != 39) {
		}
	}

	// ---------------------------------------------------------------- host

	private void write(String path, byte[] content) throws IOException {
		// Creates the missing parent folders before writing.
		File file = new File(media, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
	}

	/** A track in a folder that bears its name: Mixes/mix.wav/mix.wav. */
	private void addTrackInAFolderOfItsName() throws IOException {
		// Refills the media store so it includes the new track.
		write("Mixes/mix.wav/mix.wav", new byte[16]);
		MediaHost.fill(media);
	}

	private static MainActivity start() {
		AppHost.startService();
		return (MainActivity) AppHost.launch();
	}

	/** The phone, its TV found: the TV's web server serves the media store, the TV's sockets are {@link TvPeer}. */
	private MainActivity connectPhone() throws Exception {
		// The web server runs in the test JVM over the same media store. A BindException is
		// retried every 500 ms for up to 30 seconds.
		web = new WebServer(AppHost.app());
		// the TV of a program that runs beside the tests on this machine may hold the port a while
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try {
				web.start();
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
		MainActivity phone = start();
		// The peer takes over the service's socket. The wait then covers both of the phone's
		// connections.
		tv = new TvPeer(AppHost.service);
		waitFor(() -> AppHost.service.getSyncedStatus() == NewService.State.CONNECTED);
		return phone;
	}

	private static void idle() {
		// Advances the looper by 100 ms, which also runs posts delayed within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Each round idles, tests the condition, then sleeps 50 ms. The test fails after 30 seconds.
	 */
	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out");
	}

	/** The shown list of that id once it shows at least that many rows. */
	private static AbsListView list(Activity activity, int id, int rows) {
		// Child views are only the rows laid out, so rows counts visible rows. For example, 3
		// waits until three photos are on screen.
		waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown()
				&& ((AbsListView) activity.findViewById(id)).getChildCount() >= rows);
		return (AbsListView) activity.findViewById(id);
	}

	private static List<String> rowTexts(AbsListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		// Reads only the laid-out rows, in on-screen order.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private static void click(AbsListView list, int row) {
		// row indexes the visible children, and the adapter position adds the first visible one.
		// For example, with first visible 5, row 2 is position 7.
		int position = list.getFirstVisiblePosition() + row;
		list.performItemClick(list.getChildAt(row), position, list.getItemIdAtPosition(position));
		idle();
	}

	private static Intent started() {
		Intent[] found = new Intent[1];
		// The one-element array carries the intent out of the lambda. The first started activity
		// is taken.
		waitFor(() -> (found[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null);
		return found[0];
	}

	/**
	 * Looks up the row's _ID by display name and fails when there is none. try-with-resources
	 * closes the cursor.
	 */
	private static long id(Uri table, String name) {
		try (Cursor cursor = AppHost.app().getContentResolver().query(table,
				new String[] {MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DISPLAY_NAME + " = ?",
				new String[] {name}, null)) {
			assertTrue(name, cursor.moveToFirst());
			return cursor.getLong(0);
		}
	}

	private static Uri row(Uri table, String name) {
		return ContentUris.withAppendedId(table, id(table, name));
	}

	/**
	 * Returns the bucket id of the first image in the named folder.
	 */
	private static String bucket(String folder) {
		try (Cursor cursor = AppHost.app().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.BUCKET_ID},
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] {folder}, null)) {
			assertTrue(folder, cursor.moveToFirst());
			return cursor.getString(0);
		}
	}

	private static JSONArray json(String url) throws Exception {
		// getHtml returns an Object. Anything other than a String fails the test, with its text as
		// the message.
		Object body = HttpClient.getHtml(url);
		assertTrue(String.valueOf(body), body instanceof String);
		return new JSONArray((String) body);
	}

	private static byte[] bytes(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static boolean isPng(byte[] data) {
		// Checks that bytes 1 to 3 spell "PNG", as in the PNG signature.
		return data.length > 8 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
	}

	/**
	 * The TV's end of the phone's two sockets, found as the phone's JmDNS search would find the TV:
	 * keeps each message the phone writes.
	 */
	private static final class TvPeer extends SocketProcessor {

		/**
		 * The phone connects to reading to receive and to writing to send. The TV side never
		 * writes to the accepted reading socket; it only keeps it open.
		 */
		private final ServerSocket reading;
		private final ServerSocket writing;
		/**
		 * Both the reader thread and the test thread touch this list, so each access holds its
		 * lock.
		 */
		private final List<JSONObject> messages = new ArrayList<JSONObject>();
		private Socket phoneReads;

		TvPeer(NewService phone) throws Exception {
			super(phone);
			// Port 0 picks a free port. The backlog is one, and it listens on loopback only.
			reading = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			writing = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			// Keeps the accepted socket so close can shut it. A failure leaves phoneReads null.
			new Thread(() -> {
				try {
					phoneReads = reading.accept();
				} catch (IOException ignored) {
				}
			}).start();
			// Reads lines until the phone closes the socket. Lines equal to Constants.EOL are
			// separators, not messages. Any error ends the thread without a report.
			new Thread(() -> {
				try (Socket socket = writing.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
					String line;
					while ((line = in.readLine()) != null) {
						if (!line.equals(Constants.EOL)) {
							synchronized (messages) {
								messages.add(new JSONObject(line));
							}
						}
					}
				} catch (Exception ignored) {
				}
			}).start();
			// Disconnects the service's own processor, puts this one in its place, and connects at
			// once.
			phone.disconnect();
			Field processor = NewService.class.getDeclaredField("mSocketProcessor");
			processor.setAccessible(true);
			processor.set(phone, this);
			initConnection();
		}

		@Override
		public void initConnection() {
			// Stands in for discovery: the loopback address plus the ports of the two server
			// sockets.
			mAddress = InetAddress.getLoopbackAddress();
			mSocketWorker = new ClientSocketWorker(this, mAddress, reading.getLocalPort(),
					writing.getLocalPort(), mService);
		}

		/** Waits for show_fragment with this screen type: the home screen's may come first. */
		void shown(String type) {
			waitFor(() -> {
				synchronized (messages) {
					// removeIf drops every matching show_fragment of that type. It returns true
					// once at least one was there.
					return messages.removeIf(message -> "show_fragment".equals(message.optString("method"))
							&& type.equals(message.optString("type")));
				}
			});
		}

		/**
		 * Removes and returns the oldest message with that method, waiting for up to 30 seconds.
		 */
		JSONObject received(String method) {
			JSONObject[] found = new JSONObject[1];
			waitFor(() -> {
				synchronized (messages) {
					for (JSONObject message : messages) {
						if (method.equals(message.optString("method"))) {
							messages.remove(message);
							found[0] = message;
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}

		void close() throws IOException {
			// finishConnection ends the phone's side first. The server sockets and the accepted
			// socket are closed after it.
			finishConnection();
			reading.close();
			writing.close();
			if (phoneReads != null) {
				phoneReads.close();
			}
		}
	}
}
