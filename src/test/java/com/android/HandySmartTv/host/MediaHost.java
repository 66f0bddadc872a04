package com.android.HandySmartTv.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The host's part for Android's media store: Robolectric's {@link FakeMediaProvider} for the
 * authority "media", filled with the images, videos and audio files of a folder.
 *
 * <p>FakeMediaProvider keeps all media in one table and answers every media URI from all of it;
 * Android's media provider answers each URI from its own kind only. So the fake sits behind
 * {@link Store}, which adds the URI's media type to each query, and answers album art as Android's
 * media provider does for files without embedded art: from a cover picture in the album's folder.
 * Thumbnails, which Robolectric's MediaStore shadow answers with one stub bitmap, come from
 * {@link ImageThumbnails} and {@link VideoThumbnails} (robolectric.properties names them): an image's
 * from its file, scaled down as Android's media store makes it; a video's, like the frame that
 * Android's media retriever gives for a video (a plain grey one here), also for ThumbnailUtils.
 */
public final class MediaHost {

	private MediaHost() {}

	/** Cover pictures that stand for the album art of the audio files beside them. */
	private static final List<String> COVERS = Arrays.asList(
			"albumart.jpg", "albumart.png", "folder.jpg", "folder.png", "cover.jpg", "cover.png");

	/** Registers the media store for "media" and inserts a row for each media file under the folder. */
	public static void fill(File folder) {
		Store store = Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
		// Shared through the whole recursion, so each folder keeps one album id.
		Map<String, Long> albums = new HashMap<String, Long>();
		insertAll(store.media, folder, albums);
	}

	private static void insertAll(FakeMediaProvider media, File folder, Map<String, Long> albums) {
		File[] files = folder.listFiles();
		// listFiles gives null for a non-directory or an I/O error; nothing is inserted then.
		if (files == null) {
			return;
		}
		// Sorting makes the order of rows, and so the row and album ids, the same on every run.
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				insertAll(media, file, albums);
			} else {
				insert(media, file, albums);
			}
		}
	}

	private static void insert(FakeMediaProvider media, File file, Map<String, Long> albums) {
		String name = file.getName();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.ROOT));
		// Files whose extension has no known MIME type are skipped.
		if (mime == null) {
			return;
		}
		Uri table;
		int type;
		if (mime.startsWith("image/")) {
			table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
		} else if (mime.startsWith("video/")) {
			table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			type = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		} else if (mime.startsWith("audio/")) {
			table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			type = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
		} else {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		// Inserted through the table of its kind first; the update below sets the row's real
		// columns.
		Uri row = media.insert(table, values);

		// The fake makes up a path under its own folders; the row takes the file's real place.
		File parent = file.getAbsoluteFile().getParentFile();
		values.clear();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
		// The hash of the lowercased folder path, so every file of one folder gets the same
		// bucket.
		values.put(MediaStore.MediaColumns.BUCKET_ID,
				String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
		values.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
			// Files without tags make one album per folder, named after the folder.
			Long album = albums.get(parent.getAbsolutePath());
			if (album == null) {
				// Ids start at 1 and follow the order of first audio file: the first folder gets
				// 1, the next 2.
				album = (long) albums.size() + 1;
				albums.put(parent.getAbsolutePath(), album);
			}
			values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, album);
			values.put(MediaStore.Audio.AudioColumns.ALBUM, parent.getName());
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
		}
		media.update(row, values, null, null);
		if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
			String path = file.getAbsolutePath();
			// Metadata and frame are keyed by the absolute path, which must equal the row's DATA
			// value for a retriever to find them.
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
			// The frame sits at 500000 µs, i.e. 0.5 s, the middle of the 1000 ms duration set
			// above.
			ShadowMediaMetadataRetriever.addFrame(path, 500000, frame(320, 240));
		}
	}

	/** A video frame: plain grey. */
	private static Bitmap frame(int width, int height) {
		Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF607D8B);
		return frame;
	}

	/** The file of a media row, or null. */
	private static String data(ContentResolver resolver, Uri table, long id) {
		try (Cursor cursor = resolver.query(table, new String[] {MediaStore.MediaColumns.DATA},
				MediaStore.MediaColumns._ID + " = ?", new String[] {String.valueOf(id)}, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	/** Image thumbnails: the image file scaled down, to 96x96 (micro) or within 512x384 (mini). */
	@Implements(MediaStore.Images.Thumbnails.class)
	public static class ImageThumbnails {
		@Implementation
		protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind,
				BitmapFactory.Options options) {
			String path = data(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
			if (image == null) {
				return null;
			}
			if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
				// Center-crops to exactly 96x96, whatever the image's aspect.
				return ThumbnailUtils.extractThumbnail(image, 96, 96);
			}
			// The mini kind is never enlarged. For example, 1024x768 scales by 0.5 to 512x384, and
			// 200x100 stays as is. Math.max keeps each side at least 1: 5000x4 scales by 0.1024 to
			// 512x0.41, which would round to 0.
			float scale = Math.min(1f, Math.min(512f / image.getWidth(), 384f / image.getHeight()));
			return Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
					Math.max(1, Math.round(image.getHeight() * scale)), true);
		}
	}

	/** Video thumbnails: a frame of the video's kind of size. */
	@Implements(MediaStore.Video.Thumbnails.class)
	public static class VideoThumbnails {
		@Implementation
		protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind,
				BitmapFactory.Options options) {
			// An unknown id gives null, as for an image whose file cannot be read.
			if (data(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id) == null) {
				return null;
			}
			// The size follows the kind only, not the video's own dimensions.
			return kind == MediaStore.Video.Thumbnails.MICRO_KIND ? frame(96, 96) : frame(512, 384);
		}
	}

	/** The media store provider: the fake behind the kind of each URI. */
	public static final class Store extends ContentProvider {

		FakeMediaProvider media;

		@Override
		public boolean onCreate() {
			media = new FakeMediaProvider();
			// The fake has no ProviderInfo; attachInfo gives it this provider's context.
			media.attachInfo(getContext(), null);
			return true;
		}

		/** The media type of a URI's rows: external/images|video|audio/media[/id]; 0 for others. */
		private static int type(Uri uri) {
			List<String> path = uri.getPathSegments();
			// "external/images/media/5" splits into [external, images, media, 5]; index 1 names
			// the kind. Other URIs get type 0 and so match only rows of media type 0.
			if (path.size() < 3 || !"media".equals(path.get(2))) {
				return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
			}
			switch (path.get(1)) {
			case "images":
				return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
			case "video":
				return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
			case "audio":
				return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
			default:
				return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder) {
			// The media type's "?" comes first, so its argument goes first. Example: "_id = ?"
			// with {"7"} on the images URI becomes "media_type = ? AND _id = ?" with {"1", "7"}.
			String where = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?"
					+ (selection == null ? "" : " AND " + selection);
			String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
			args[0] = String.valueOf(type(uri));
			if (selectionArgs != null) {
				System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
			}
			return media.query(uri, projection, where, args, sortOrder);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			List<String> path = uri.getPathSegments();
			// "external/audio/albumart/ID" has four segments, the album id last. The lookup goes
			// through this class's query, so only audio rows count.
			if (path.size() == 4 && "albumart".equals(path.get(2))) {
				Cursor cursor = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] {MediaStore.MediaColumns.DATA},
						MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?", new String[] {path.get(3)}, null);
				try {
					// Any row of the album will do, since an album holds the audio files of one
					// folder.
					if (cursor.moveToFirst()) {
						File folder = new File(cursor.getString(0)).getParentFile();
						String[] names = folder.list();
						for (String name : names == null ? new String[0] : names) {
							// Names match case-insensitively; the first match in folder.list order
							// is returned.
							if (COVERS.contains(name.toLowerCase(Locale.ROOT))) {
								return ParcelFileDescriptor.open(new File(folder, name),
										ParcelFileDescriptor.MODE_READ_ONLY);
							}
						}
					}
				} finally {
					cursor.close();
				}
				// An album without rows or without a cover picture ends here, as for a file
				// without art.
				throw new FileNotFoundException("No album art for " + uri);
			}
			return media.openFile(uri, mode);
		}

		@Override
		public String getType(Uri uri) {
			return media.getType(uri);
		}

		/**
		 * Inserts, deletes and updates reach the fake as they are, without the media type
		 * condition that query adds.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return media.insert(uri, values);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return media.delete(uri, selection, selectionArgs);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return media.update(uri, values, selection, selectionArgs);
		}
	}
}
