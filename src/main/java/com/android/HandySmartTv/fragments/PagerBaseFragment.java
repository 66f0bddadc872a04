/*
 * Base class for one pager page: it shows a large logo shortcut and a grid of shortcuts, each
 * filled by its own cursor loader keyed by the page number. While the page is resumed it binds to
 * NewService. The service is stored in mService once connected, and clicks, flings and long
 * presses use it to send commands, falling back to a toast or the gallery. A long press starts a
 * drag that carries the shortcut name and its origin page, and a drop on the logo from the same
 * page rewrites rows in the shortcuts provider. Subclasses supply the page number, the title and
 * the instance hooks.
 */
package com.android.HandySmartTv.fragments;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.HandySmartTv.CustomView.ExampleScrollView;
import com.android.HandySmartTv.CustomView.NotScrollableGridView;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.ShortcutsAdapter;
import com.android.HandySmartTv.commands.LaunchAppCommand;
import com.android.HandySmartTv.commands.ShowAdCommand;
import com.android.HandySmartTv.commands.VerticalFlingCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.OnFlingListener;
import com.android.HandySmartTv.loaders.ShortcutsLoader;
import com.android.HandySmartTv.model.BaseEntries;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.handysmart.android.launcher.R;

/**
 * The fragment registers itself as loader callbacks, grid listener, service connection and fling
 * listener, so every one of these events is routed to the methods below.
 */
public abstract class PagerBaseFragment extends Fragment implements BaseEntries, ShortcutsEntries,
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener,
		ServiceConnection, OnFlingListener {

	protected ExampleScrollView mRootScroll;
	private ShortcutsAdapter mAdapter;
	protected NotScrollableGridView mGridView;
	protected Button mContolBtn;
	protected ImageButton mLogoImageBtn;
	protected TextView mLogoTextView;
	private MainActivity mainActivity;
	/**
	 * Grid row of the last selected item. onItemSelected compares the new row against it to pick
	 * the scroll direction, and it starts at row 0.
	 */
	private int previousRow = 0;
	/**
	 * Caches in memory and on disk. It is passed only to the server thumbnail request in
	 * processLogo.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
			.build();

	/**
	 * The logo loader queries the page number times 10 and the grid loader queries the page number
	 * itself. The drop handler writes the same two keys.
	 */
	protected static final int BIG_LOGO_LOADER_ID = 0;
	protected static final int SHORTCUTS_GRID_LOADER_ID = 1;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected. It stays null until binding
	 * completes, so the click, fling and gallery paths check it before use.
	 */
	NewService mService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is not attached here because the caller attaches the returned view.
		View v = inflater.inflate(R.layout.base_one_section_fragment,
				container, false);
		TextView title = (TextView) v.findViewById(R.id.fragmentTitle);
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");
		title.setTypeface(typeface);
		title.setText(getTitleResource());
		mLogoImageBtn = (ImageButton) v.findViewById(R.id.mainItemImage);
		mLogoTextView = (TextView) v.findViewById(R.id.mainItemText);
		mRootScroll = (ExampleScrollView) v.findViewById(R.id.rootScrollView);
		// Vertical flings on the page scroll view arrive in onFling.
		mRootScroll.setOnFlingListener(this);
		mGridView = (NotScrollableGridView) v
				.findViewById(R.id.shortcutsGrid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemSelectedListener(this);
		mContolBtn = (Button) v.findViewById(R.id.showAllButton);
		mLogoImageBtn.setNextFocusUpId(R.id.smallSearchButton);
		// Focus-right pointing at the button itself keeps D-pad right from leaving the logo.
		mLogoImageBtn.setNextFocusRightId(R.id.mainItemImage);
		// On page number 7, right focus of the grid and the button points at themselves, so D-pad
		// right stops there.
		if(getFragmentNumber() == 7){
			mGridView.setNextFocusRightId(R.id.shortcutsGrid);
			mContolBtn.setNextFocusRightId(R.id.showAllButton);
		}
		
		LinearLayout rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
		// The listener returns true for every drag event so the layout keeps receiving location
		// updates for the whole drag.
		rootLayout.setOnDragListener(new View.OnDragListener() {
			
			@Override
			public boolean onDrag(View view, DragEvent event) {
				switch (event.getAction()) {
				// finalY is the drag point relative to the visible part of the scroll view. With
				// the pointer in the upper half and finalY under 200, the page scrolls up 100 px;
				// in the lower half and within 200 px of the bottom, down 100 px.
				case DragEvent.ACTION_DRAG_LOCATION:
					// Auto-scroll the page while an item is dragged near the top or bottom
					DisplayMetrics displaymetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
					int height = displaymetrics.heightPixels;
					int rootBias = mRootScroll.getScrollY();
					int eventY = Math.round(event.getY());
					int widgetY = Math.round(view.getY());
					// Example: eventY 50, widgetY 400 and scrollY 300 give finalY 150. On a 1920
					// px screen, 150 is below both 200 and 960, so the page scrolls up 100 px.
					int finalY = eventY + widgetY - rootBias;
					mRootScroll.setSmoothScrollingEnabled(true);
					if(finalY < 200 && finalY < height/2){
						mRootScroll.smoothScrollBy(0, -100);
					}
					if(finalY + 200 > mRootScroll.getHeight() && finalY > height/2){
						mRootScroll.smoothScrollBy(0, 100);
					}
					
					break;
				}
				return true;
			}
		});
		// Hook that is empty here and can be overridden in this package to fill the gallery area
		// of the layout.
		processGallerySection(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActivity = (MainActivity) getActivity();
		// Destroying both loaders before initLoader makes new ones get created rather than reused.
		// Clearing the adapter makes onLoadFinished build a fresh ShortcutsAdapter bound to this
		// view.
		getLoaderManager().destroyLoader(BIG_LOGO_LOADER_ID);
		getLoaderManager().destroyLoader(SHORTCUTS_GRID_LOADER_ID);
		setAdapter(null);
		// Posting defers setUserVisibleHint until the current main-thread callback has finished.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				setUserVisibleHint(true);
			}
		});

		getLoaderManager().initLoader(BIG_LOGO_LOADER_ID, null, this);
		getLoaderManager().initLoader(SHORTCUTS_GRID_LOADER_ID, null, this);
		SmartApplication.getInstance().isServerMode();
	}

	@Override
	public void onResume() {
		super.onResume();
		Intent serviceIntent = new Intent(getActivity(), NewService.class);
		// Binding happens on every resume and is paired with unbindService in onPause. The
		// connection is asynchronous, so mService stays null until onServiceConnected runs.
		getActivity().bindService(serviceIntent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
		if (mLogoTextView != null) {
			// When isThemeBlack returns "1", the light accent colours are used; any other value
			// gets dark grey text.
			if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
				mLogoTextView.setTextColor(Color.parseColor("#01c0e5"));
			} else {
				mLogoTextView.setTextColor(Color.parseColor("#3a3a3a"));
			}
		}
		try {
			// If the adapter is not set yet, or getChildAt returns null for an item that has no
			// child view, a NullPointerException ends the recolouring loop and is swallowed.
			int amount = mGridView.getAdapter().getCount();
			for (int i = 0; i < amount; i++) {
				TextView text = (TextView) mGridView.getChildAt(i).findViewById(R.id.iconText);
				if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
					text.setTextColor(Color.parseColor("#e2e2e2"));
				} else {
					text.setTextColor(Color.parseColor("#3a3a3a"));
				}
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		getActivity().unbindService(this);
	}
	@Override
	public void onDestroy() {
		// deleteInstance runs before super.onDestroy.
		deleteInstance();
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle data) {
		// An id other than the two loader ids returns null.
		Loader<Cursor> loader = null;

		switch (id) {
		case BIG_LOGO_LOADER_ID:
			// Example: page 3 loads its logo from key 30 and its grid from key 3.
			loader = new ShortcutsLoader(getActivity(),
					getFragmentNumber() * 10);
			break;
		case SHORTCUTS_GRID_LOADER_ID:
			loader = new ShortcutsLoader(getActivity(), getFragmentNumber());
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case BIG_LOGO_LOADER_ID:
			processLogo(cursor);
			break;
		case SHORTCUTS_GRID_LOADER_ID:
			// The first result creates the adapter; later results only swap its cursor. The grid
			// gets the adapter again in both cases.
			if (getAdapter() == null){
				setAdapter(new ShortcutsAdapter(this, cursor, mContolBtn, getActivity()));
			}
			else
				getAdapter().changeCursor(cursor);
			mGridView.setAdapter(getAdapter());
			
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only the grid loader is tied to an adapter, so a logo loader reset needs no cleanup.
		switch (loader.getId()) {
		case SHORTCUTS_GRID_LOADER_ID:
			getAdapter().changeCursor(null);
			break;
		}
	}

	@Override
	public void onFling(int velocityY) {
		// Flings are forwarded with the page number only outside server mode and once the service
		// is bound.
		if (!SmartApplication.getInstance().isServerMode()) {
			if (mService != null) {
				VerticalFlingCommand command = new VerticalFlingCommand(
						mService, velocityY, getFragmentNumber());
				command.launch();
			}
		}
	}

	/**
	 * Reads the logo from the cursor's current row. A cursor past its end clears the image, makes
	 * long press return false and leaves the click listeners unset.
	 */
	private void processLogo(Cursor cursor) {
		String packageName = "";
		String text = "";
		String image;
		if (!cursor.isAfterLast()) {
			image = cursor.getString(cursor.getColumnIndex("image"));
			text = cursor.getString(cursor.getColumnIndex("name"));
			packageName = cursor.getString(cursor.getColumnIndex("package"));
			Bundle args = new Bundle();
			args.putString("NAME", text);
			args.putString("PACKAGE", packageName);
			// Name and package are kept in the tag so the long-click handler can read them later
			// without holding the cursor.
			mLogoImageBtn.setTag(args);
			final String path = "file://"
					+ getActivity().getFilesDir().getAbsolutePath() + "/"
					+ cursor.getString(cursor.getColumnIndex("package"));
			// Image source, in order: a drawable named by the image column; in server mode the
			// file named after the package in the files directory; otherwise the cached file
			// "<package>.PNG" there; otherwise a server download saved to that file.
			if (image != null && !image.isEmpty()) {
				int resourseId = getActivity()
						.getResources()
						.getIdentifier(image, "drawable",
								getActivity().getPackageName());
				mLogoImageBtn.setImageResource(resourseId);
			} else if (SmartApplication.getInstance().isServerMode()) {
				ImageLoader.getInstance().displayImage(path, mLogoImageBtn);
			} else {
				String thumbPath = new StringBuilder(getActivity()
						.getFilesDir().getAbsolutePath()).append("/")
						.append(cursor.getString(cursor
								.getColumnIndex("package")))
								.append(".PNG").toString();
				final File file = new File(thumbPath);
				if (file.exists()) {
					mLogoImageBtn.setImageBitmap(BitmapFactory
							.decodeFile(thumbPath));
				} else {
					// The URL is the service web address plus the thumbnail query for this
					// package.
					ImageLoader.getInstance().displayImage(
							new StringBuilder(SmartApplication.getInstance()
									.getService().getWebAddress())
									.append("?method=getThumbnailApp&packageName=")
									.append(cursor.getString(cursor
											.getColumnIndex("package")))
									.toString(), mLogoImageBtn, options,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											// Cache the downloaded thumbnail locally
											FileOutputStream output = null;
											// Writing the bitmap as PNG at quality 100 to
											// thumbPath lets the next load take the file.exists
											// branch. If the file cannot be opened, the error is
											// printed and nothing is written.
											try {
												output = new FileOutputStream(file);
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											}
											if (output != null) {
												loadedImage.compress(
														Bitmap.CompressFormat.PNG,
														100, output);
												try {
													output.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}

										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
				}
			}
			mLogoImageBtn.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					// Outside server mode, a bound but DISCONNECTED service only shows a toast.
					// Otherwise the action bar is shown and a drag starts whose intent carries the
					// name and page number for the drop handler.
					if (!SmartApplication.getInstance().isServerMode()
							&& mService != null
							&& mService.getSyncedStatus().equals(NewService.State.DISCONNECTED)) {
						Toast.makeText(getActivity(),
								R.string.no_connection,
								Toast.LENGTH_SHORT).show();
					} else {
						Bundle args = (Bundle) mLogoImageBtn
								.getTag();
						mainActivity.showActionBar(
								args.getString("NAME"),
								args.getString("PACKAGE"));

						Intent intent = new Intent();
						intent.putExtra("name", args.getString("NAME"));
						intent.putExtra("fragment", getFragmentNumber());
						ClipData data = ClipData.newIntent("", intent);
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
								view);
						view.startDrag(data, shadowBuilder, view, 0);
					}
					return true;
				}
			});
		} else {
			// Both calls clear the image so no earlier logo stays visible.
			mLogoImageBtn.setImageResource(0);
			mLogoImageBtn.setImageDrawable(null);
			mLogoImageBtn.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
		}
		// Final copy for the anonymous listeners; it is empty when the cursor had no row.
		final String logoPackage = packageName;
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAd();
				// The "video", "audio" and "photo" entries, or a null service, open the gallery
				// instead of launching an app.
				if (mService != null && !logoPackage.equals("video")
						&& !logoPackage.equals("audio")
						&& !logoPackage.equals("photo")) {
					LaunchAppCommand command = new LaunchAppCommand(mService,
							logoPackage);
					command.launch();
				} else {
					openGallery(-1);
				}
			}
		};

		View.OnDragListener dragListener = new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				switch (event.getAction()) {
				case DragEvent.ACTION_DROP:
					// The dragged shortcut's previous_id is looked up by name and is -1 when no
					// row matches.
					ClipData data = event.getClipData();
					ClipData.Item item = data.getItemAt(0);
					Intent intent = item.getIntent();
					int fragment = intent.getIntExtra("fragment", 0);
					Uri uriShortcuts = UriFactory.createUri("shortcuts");
					String[] proj = new String[] { "previous_id" };
					String where = "name = ?";
					String[] whereArgs = new String[] { intent.getStringExtra("name") };
					Cursor cur = getActivity().getContentResolver().query(
							uriShortcuts, proj, where, whereArgs, null);
					cur.moveToFirst();
					int previousID = -1;
					if (cur.getCount() > 0)
						previousID = cur.getInt(cur.getColumnIndex("previous_id"));
					cur.close();
					// Only drops from the same page change data. The current logo row, matched by
					// package, takes the dragged item's previous_id and the plain page number, and
					// the dragged row takes page times 10. Example on page 2: the logo row moves
					// from key 20 to 2, and the dragged row from 2 to 20.
					if (fragment == getFragmentNumber()) {
						mainActivity.hideActionBar();
						ContentValues values = new ContentValues();
						if (logoPackage != null && !logoPackage.isEmpty()) {
							String where2 = "package = ?";
							String[] whereArgs2 = new String[] { logoPackage };
							values.put("previous_id", previousID);
							values.put("fragment", getFragmentNumber());
							getActivity()
									.getContentResolver()
									.update(uriShortcuts, values, where2,
											whereArgs2);
						}

						String where3 = "name = ?";
						String[] whereArgs3 = new String[] { intent
								.getStringExtra("name") };
						ContentValues values2 = new ContentValues();
						values2.put("fragment", (getFragmentNumber() * 10));
						getActivity().getContentResolver().update(uriShortcuts,
								values2, where3, whereArgs3);
						// The break sits inside the if; other actions and drops from other pages
						// still return true.
						break;
					}
				}
				return true;
			}
		};
		mLogoImageBtn.setOnDragListener(dragListener);

		// Click listeners need a row, but the drag listener is set regardless, so an empty logo
		// slot still accepts drops.
		if (!cursor.isAfterLast()) {
			mLogoImageBtn.setOnClickListener(listener);
			mLogoTextView.setOnClickListener(listener);
		}
		mLogoTextView.setText(text);
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"RobotoCondensed-Bold.ttf");
		mLogoTextView.setTypeface(typeface);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			mLogoTextView.setTextColor(Color.parseColor("#01c0e5"));
		} else {
			mLogoTextView.setTextColor(Color.parseColor("#3a3a3a"));
		}
		mLogoTextView.setOnDragListener(dragListener);
	}

	/**
	 * Empty by default; subclasses in this package may override it.
	 */
	void processGallerySection(View rootView) {

	}

	protected abstract void createInstance();

	protected abstract void deleteInstance();

	public abstract PagerBaseFragment getInstance();

	abstract int getSectionTitleResource();

	/**
	 * Supplies the page title text set in onCreateView.
	 */
	abstract int getTitleResource();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the binder comes from NewService running in the same process.
		NewService.NewBinder binder = (NewService.NewBinder) service;
		if (binder != null) {
			mService = binder.getService();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showAd();
		// The grid item is the adapter's cursor, positioned at the clicked row.
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		String appToStart = cursor
				.getString(cursor.getColumnIndex("package"));
		if (mService != null && !appToStart.equals("video") && !appToStart.equals("photo")
				&& !appToStart.equals("audio")) {
			LaunchAppCommand command = new LaunchAppCommand(mService,
					appToStart);
			command.launch();
		} else {
			openGallery(-1);
		}
	}

	/**
	 * In server mode the fragment switch happens at once. Otherwise it needs a bound service that
	 * is not DISCONNECTED, or a toast is shown. The callers here pass -1.
	 */
	void openGallery(int fragment) {
		if (!SmartApplication.getInstance().isServerMode()) {
			if (mService != null && !mService.getSyncedStatus().equals(NewService.State.DISCONNECTED))
				((MainActivity) getActivity()).setFragment(fragment);
			else
				Toast.makeText(getActivity(), R.string.no_connection,
						Toast.LENGTH_SHORT).show();
		} else
			((MainActivity) getActivity()).setFragment(fragment);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same connection check as the logo long press, so grid items and the logo behave alike
		// when offline.
		if (!SmartApplication.getInstance().isServerMode() && mService != null
				&& mService.getSyncedStatus().equals(NewService.State.DISCONNECTED)) {
			Toast.makeText(getActivity(), R.string.no_connection,
					Toast.LENGTH_SHORT).show();
		} else {
			Cursor oneItem = (Cursor) parent.getItemAtPosition(position);
			String name = oneItem.getString(oneItem
					.getColumnIndex("name"));
			String pack = oneItem.getString(oneItem
					.getColumnIndex("package"));
			mainActivity.showActionBar(name, pack);
			// Marking the view selected highlights the item being dragged.
			view.setSelected(true);
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("fragment", getFragmentNumber());
			ClipData data = ClipData.newIntent("", intent);
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
					view);
			view.startDrag(data, shadowBuilder, view, 0);
		}
		return true;
	}

	public ScrollView getRootScroll() {
		return mRootScroll;
	}

	/**
	 * The page number serves as the loader key, the drag origin and the fling argument.
	 */
	public abstract int getFragmentNumber();

	public final NewService getService() {
		return mService;
	}

	public ShortcutsAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ShortcutsAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
	public void showAd() {
		// An ad shows whenever getTimesOpened is a multiple of 5, including 0. Outside server mode
		// MainActivity shows it; in server mode a ShowAdCommand goes through mService.
		if (SmartApplication.getInstance().getTimesOpened() % 5 == 0) {
			if (!SmartApplication.getInstance().isServerMode())
				((MainActivity) getActivity()).showAd();
			else{
				ShowAdCommand command = new ShowAdCommand(mService);
				command.launch();
			}
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if(view != null){
			// Rows assume three columns, so position 7 is row 2. Moving down from row 1 with a 150
			// px item at scrollY 300 scrolls to 460, which adds item height plus the 10 px
			// divider.
			int currentRow = (position/3);
			int currentScrollY = mRootScroll.getScrollY();
			int itemHeight = view.getHeight();
			int dividerHeight = 10;
			if(currentRow > previousRow)//down
			{
				mRootScroll.smoothScrollTo(0, currentScrollY + itemHeight + dividerHeight);
				
			}
			if(currentRow < previousRow)//up
			{
				mRootScroll.smoothScrollTo(0, currentScrollY - itemHeight - dividerHeight);

			}
			// The row is stored even when unchanged, so moving sideways within a row causes no
			// scroll.
			previousRow = currentRow;
		}
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
