/*
 * Shows the images of one folder in a grid. On connection it builds a getImagesByFolder method
 * string from the BUCKET_ID argument and lets the base class start the loader. In client mode it
 * also tells the other side to open that folder. Server mode fills the grid from a local Cursor
 * through ImageFilesLoader; client mode fills it from a list fetched by HttpImagesLoader. Item
 * clicks either send OpenPhotoCommand and show a banner or open the image locally, and the static
 * back method hides that banner before falling back to the back stack.
 */
package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.HttpImagesAdapter;
import com.android.HandySmartTv.adapters.ImageFilesAdapter;
import com.android.HandySmartTv.commands.OpenPhotoCommand;
import com.android.HandySmartTv.commands.OpenPhotosFolderCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.loaders.HttpImagesLoader;
import com.android.HandySmartTv.loaders.ImageFilesLoader;
import com.android.HandySmartTv.tools.Constants;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.util.ArrayList;

import net.handysmart.android.launcher.R;

public class ImageFilesFragment extends GridGalleryBaseFragment implements
		AdapterView.OnItemClickListener, InHandlerProcessor {

	private RelativeLayout relative;
	private TextView text;
	/**
	 * Arguments key under which the folder id is stored as a String.
	 */
	public final static String BUCKET_ID = "bucket_id";
	private GridView photoListGrid;
	private ImageFilesAdapter mainAdapter;
	/**
	 * Static so the static back method can reach the banner; it refers to the view of the most
	 * recently created instance.
	 */
	private static LinearLayout linear;
	private HttpImagesAdapter httpImagesAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts this folder's arguments into the shared static before any connection happens.
		argsLoader = getArguments();

		serverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {

			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				// A new adapter is built on each finished load, holding the cursor and the service
				// bound at that moment.
				mainAdapter = new ImageFilesAdapter(getActivity(), data,
						mService);
				photoListGrid.setAdapter(mainAdapter);
			}

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return new ImageFilesLoader(getActivity(), args);
			}
		};

		clientLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {

			@Override
			public void onLoaderReset(Loader<Object> loader) {

			}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
				// HttpImagesLoader delivers either an Exception, shown as a long toast with its
				// message, or an ArrayList of items; any other result is ignored.
				if (data instanceof Exception) {
					Toast.makeText(getActivity(),
							((Exception) data).getMessage(), Toast.LENGTH_LONG)
							.show();
				} else if (data instanceof ArrayList<?>) {
					// The adapter gets the server base address, and is attached to the grid before
					// the data is passed in.
					httpImagesAdapter = new HttpImagesAdapter(getActivity(),
							getAddress());
					photoListGrid.setAdapter(httpImagesAdapter);
					httpImagesAdapter.updateData((ArrayList) data);
				}
			}

			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				return new HttpImagesLoader(getActivity(), args);
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.image_files_fragment, null);
		((MainActivity) getActivity()).returnFragment = "photos";

		photoListGrid = (GridView) v.findViewById(R.id.myImageFiles);
		photoListGrid.setOnItemClickListener(this);
		photoListGrid.setOnScrollListener(this);
		linear = (LinearLayout) v.findViewById(R.id.linearOpened);
		text = (TextView) v.findViewById(R.id.opened);
		relative = (RelativeLayout) v.findViewById(R.id.filesBack);
		// Only the files background is themed here; no text view is passed.
		checkTheme(relative, null, null);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkTheme(relative, null, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (!server) {
			// The clicked view's tag holds the image id as a decimal String; parseLong throws
			// NumberFormatException if it is null or not numeric.
			new OpenPhotoCommand(mService, Long.parseLong((String) view
					.getTag())).launch();
			text.setText(getResources().getString(R.string.image_is_shown));
			
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");	
			text.setTypeface(font);
			
			// The banner slides in and becomes visible; back() later slides it out again.
			linear.setBackgroundResource(R.drawable.category_name_bg);
			Animation slideRightIn = AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_right_in);
			linear.startAnimation(slideRightIn);
			linear.setVisibility(View.VISIBLE);
		} else {
			// Server mode opens the image on this device by appending the id to the external
			// MediaStore images URI.
			Uri imageUri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ""
							+ Long.parseLong((String) view.getTag()));
			Intent tostart = new Intent(Intent.ACTION_VIEW);
			// Limits the intent to the launcher's own package.
			tostart.setPackage("net.handysmart.android.launcher");
			tostart.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// NEW_TASK is required because the activity is started from the service's context
			// rather than from an activity.
			tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tostart.setDataAndType(imageUri, "image/*");
			mService.startActivity(tostart);
		}
	}

	public static void back(FragmentManager fm, String tag) {
		// If the "image is shown" banner is visible, this back press only hides it and may forward
		// a BACK key.
		if (linear.getVisibility() == View.VISIBLE) {
			Animation slideLeftOut = AnimationUtils.loadAnimation(activity,
					R.anim.slide_left_out);
			linear.startAnimation(slideLeftOut);
			linear.setVisibility(View.INVISIBLE);
			// The key is forwarded only when the service has an address and reports CONNECTED.
			String address = mService.getAddress();
			if (address != null
					&& mService.getSyncedStatus() == NewService.State.CONNECTED) {
				InputEventSender.sendButton(KeyEvent.KEYCODE_BACK, false,
						false, address);
			}
		} else {
			// With flags 0, entries above the one named tag are popped and that entry stays.
			fm.popBackStack(tag, 0);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {

		// This fragment's own folder, not the one the last created fragment left in the static.
		argsLoader = getArguments();
		// Both method and processor must be set before super runs, because it reads them.
		processor = this;
		try {
			method = "?method=getImagesByFolder&folderId="
					+ argsLoader.getString(BUCKET_ID);
		} catch (NullPointerException e) {
			method = null;
		}
		
		super.onServiceConnected(name, service);

		if (!server) {
			if (argsLoader == null) {
				argsLoader = getArguments();
			}

			String bucketId = argsLoader.getString(BUCKET_ID);
			// Client mode also has the other side open the same folder.
			new OpenPhotosFolderCommand(mService, bucketId).launch();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what is used as an index into METHODS.values(); a value outside that range throws.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];

		// Messages that arrive while the fragment has no activity are dropped.
		if (getActivity() != null) {
			if (method.equals(HandlerExtension.METHODS.OPEN_IMAGE)) {

				// Opens the full image for the id sent in the message.
				long id = msg.getData().getLong("_id");
				((MainActivity) getActivity()).openFullImage(id);
			} else if (method.equals(HandlerExtension.METHODS.BACK_BUTTON)) {

			} else if (method.equals(HandlerExtension.METHODS.SCROLL_GALLERY)) {
				int itemPosition = msg.getData().getInt("first_item");
				// Scrolls the grid to the position sent under "first_item".
				photoListGrid.smoothScrollToPosition(itemPosition);
			} else if (method.equals(HandlerExtension.METHODS.OPEN_FRAGMENT)) {
				String openFragment = msg.getData().getString("key");
				// TYPE[0] leads to setFragment(6), TYPE[1] to 7, TYPE[2] to 8 and TYPE[3] to 0;
				// any other key is ignored.
				if (openFragment.equals(Constants.TYPE[0])) {
					((MainActivity) getActivity()).setFragment(6);
				} else if (openFragment.equals(Constants.TYPE[1])) {
					((MainActivity) getActivity()).setFragment(7);
				} else if (openFragment.equals(Constants.TYPE[2])) {
					((MainActivity) getActivity()).setFragment(8);
				} else if (openFragment.equals(Constants.TYPE[3])) {
					((MainActivity) getActivity()).setFragment(0);
				}
			} else if (method.equals(HandlerExtension.METHODS.OPEN_IMAGE_FOLDER)) {
				String folderName = msg.getData().getString("bucket_display_name");
				((MainActivity) getActivity()).openPhotosFromFolder(folderName);
			} else if (method.equals(HandlerExtension.METHODS.SHOW_AD)) {
				((MainActivity) getActivity()).showAd();
			}
		}
	}
}
