/*
 * Shows the image folders in a grid. Server mode reads them from a local Cursor through
 * ImageFolderLoader. Client mode requests getImagesFolders through HttpImagesFoldersLoader and,
 * once connected, sends StartFragmentCommand with this screen's type to the other side. Tapping a
 * folder asks MainActivity to open it, and handleMessage switches screens or scrolls when a
 * message asks for it. The "no folders" text stays visible until a load brings results.
 */
package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.HttpImageFoldersAdapter;
import com.android.HandySmartTv.adapters.ImageFoldersAdapter;
import com.android.HandySmartTv.commands.StartFragmentCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.loaders.HttpImagesFoldersLoader;
import com.android.HandySmartTv.loaders.ImageFolderLoader;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.ArrayList;

import net.handysmart.android.launcher.R;

public class ImageFoldersFragment extends GridGalleryBaseFragment implements
		AdapterView.OnItemClickListener, InHandlerProcessor {

	private ImageFoldersAdapter mAdapter;
	private GridView photoListGrid;
	private LinearLayout linear;
	private HttpImageFoldersAdapter httpImageFoldersAdapter;
	private TextView noFolders;
	
	/**
	 * Screen type sent with StartFragmentCommand on each client-mode connection.
	 */
	private String fragment = Constants.TYPE[1];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		clientLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {

			@Override
			public void onLoaderReset(Loader<Object> loader) {

			}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
				// An Exception result is shown as a long toast with its message; results that are
				// neither an Exception nor an ArrayList are ignored.
				if (data instanceof Exception) {
					Toast.makeText(getActivity(),
							((Exception) data).getMessage(), Toast.LENGTH_LONG)
							.show();
				} else if (data instanceof ArrayList<?>) {
					// In client mode the empty-state text is hidden whenever a list arrives, even
					// an empty one.
					noFolders.setVisibility(View.GONE);
					httpImageFoldersAdapter = new HttpImageFoldersAdapter(getActivity());
					photoListGrid.setAdapter(httpImageFoldersAdapter);
					httpImageFoldersAdapter.updateData((ArrayList) data);
				}

			}

			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				return new HttpImagesFoldersLoader(getActivity(), args);
			}

		};

		serverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {
				// Detaches the cursor from the adapter when the loader is reset.
				mAdapter.changeCursor(null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				// An empty cursor leaves the "no folders" text visible.
				if (data.getCount() > 0) {
					noFolders.setVisibility(View.GONE);
				}
				// The adapter is created once, and later loads swap their cursor into it;
				// CursorAdapter.changeCursor also closes the previous cursor.
				if (mAdapter == null) {
					mAdapter = new ImageFoldersAdapter(getActivity(), data);
				} else {
					mAdapter.changeCursor(data);
				}
				photoListGrid.setAdapter(mAdapter);
			}

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// The loader is built without the args bundle.
				return new ImageFolderLoader(getActivity());
			}

		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.image_folders_fragment, null);
		((MainActivity) getActivity()).returnFragment = "folders";

		photoListGrid = (GridView) v.findViewById(R.id.myImageFolders);
		photoListGrid.setOnItemClickListener(this);
		photoListGrid.setOnScrollListener(this);

		noFolders = (TextView) v.findViewById(R.id.noImageFolders);
		linear = (LinearLayout) v.findViewById(R.id.foldersBack);
		// The theme is applied to the folders background and to the empty-state text.
		checkTheme(null, linear, noFolders);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		checkTheme(null, linear, noFolders);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		method = "?method=getImagesFolders";
		processor = this;
		
		super.onServiceConnected(name, service);

		// The mode is read again from the application rather than from the server field.
		if (!SmartApplication.getInstance().isServerMode()) {
			new StartFragmentCommand(mService, fragment).launch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The tapped view's tag holds the folder's bucket id.
		String bucketId = view.getTag().toString();
		((MainActivity) getActivity()).openPhotosFromFolder(bucketId);
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what indexes METHODS.values(); a value outside that range throws.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];

		if (getActivity() != null) {
			if (method.equals(HandlerExtension.METHODS.OPEN_IMAGE_FOLDER)) {
				// Opens the folder whose name is sent under "bucket_display_name".
				String folderName = msg.getData().getString("bucket_display_name");
				((MainActivity) getActivity()).openPhotosFromFolder(folderName);
			} else if (method.equals(HandlerExtension.METHODS.BACK_BUTTON)) {

			} else if (method.equals(HandlerExtension.METHODS.SCROLL_GALLERY)) {
				int itemPosition = msg.getData().getInt("first_item");
				// Scrolls the grid to the position sent under "first_item".
				photoListGrid.smoothScrollToPosition(itemPosition);
			} else if (method.equals(HandlerExtension.METHODS.OPEN_FRAGMENT)) {
				String openFragment = msg.getData().getString("key");
				// TYPE[0] leads to setFragment(6), TYPE[2] to 8 and TYPE[3] to 0; TYPE[1], this
				// screen's own type, and any other key do nothing.
				if (openFragment.equals(Constants.TYPE[0])) {
					((MainActivity) getActivity()).setFragment(6);
				} else if (openFragment.equals(Constants.TYPE[3])) {
					((MainActivity) getActivity()).setFragment(0);
				} else if (openFragment.equals(Constants.TYPE[2])) {
					((MainActivity) getActivity()).setFragment(8);
				}
			} else if (method.equals(HandlerExtension.METHODS.SHOW_AD)) {
				((MainActivity) getActivity()).showAd();
			}
		}
	}
}
