/*
 * Main launcher screen, made of a swipe-in left panel of shortcuts and a container that switches
 * between remote-control, mouse, keyboard, search and media fragments. Loader 60 fills the panel
 * from the shortcuts provider. A tap launches the row's package through a service command, and may
 * first show an interstitial ad. A long press starts a drag that, when dropped on the panel frame,
 * rewrites the shortcut's left_panel_previous_id. Each screen is pushed onto the back stack under
 * its tag, and onBackPressed picks where to pop to by checking which fragment is visible. A
 * left-edge fling shows the panel and a leftward fling hides it.
 */
package com.android.HandySmartTv.activities;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.HandySmartTv.CustomView.ActionBarContext;
import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.adapters.LeftPanelCursorAdapter;
import com.android.HandySmartTv.commands.LaunchAppCommand;
import com.android.HandySmartTv.commands.OpenSettingsCommand;
import com.android.HandySmartTv.commands.ShowAdCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.fragments.AudioBaseFragment;
import com.android.HandySmartTv.fragments.ImageFilesFragment;
import com.android.HandySmartTv.fragments.ImageFoldersFragment;
import com.android.HandySmartTv.fragments.ImageShowFragment;
import com.android.HandySmartTv.fragments.KeyboardFragment;
import com.android.HandySmartTv.fragments.ListAudioFragment;
import com.android.HandySmartTv.fragments.ListAudioFragmentPhone;
import com.android.HandySmartTv.fragments.MainFragment;
import com.android.HandySmartTv.fragments.MouseAndRcontrolFragment;
import com.android.HandySmartTv.fragments.MouseFragment;
import com.android.HandySmartTv.fragments.RemoteControlFragment;
import com.android.HandySmartTv.fragments.SearchFragment;
import com.android.HandySmartTv.fragments.VideoFilesFragment;
import com.android.HandySmartTv.interfaces.ContextActionBar;
import com.android.HandySmartTv.loaders.LeftPanelLoader;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MainActivity extends BaseActivity implements ContextActionBar,
		ShortcutsEntries, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		LoaderManager.LoaderCallbacks<Cursor>, MoPubInterstitial.InterstitialAdListener {

	private FragmentTransaction fTrans;
	private ImageFoldersFragment imageFoldersFragment;
	private ImageFilesFragment imageFilesFragment;
	private ImageShowFragment imageShowFragment;
	private MouseFragment mouseFragment;
	private RemoteControlFragment remoteControlFragment;
	private MouseAndRcontrolFragment mouseAndRcontrolFragment;
	private KeyboardFragment keyboardFragment;
	private VideoFilesFragment videoFilesFragment;
	private ListAudioFragment listAudioFragment;
	private ListAudioFragmentPhone listAudioFragmentPhone;

	/**
	 * Static, so it is shared across instances, but onCreate reassigns it each time the activity
	 * is created.
	 */
	private static MainFragment mainFragment;
	private SearchFragment searchFragment;
	/**
	 * Back-stack name that onBackPressed pops to when none of the special screens is visible. It
	 * is public so other code can set it.
	 */
	public String returnFragment;

	private LeftPanelCursorAdapter mainCursorAdapter;
	private FrameLayout layScratchCard;
	private ListView leftList;
	private ActionMode mActionMode;
	private GestureDetector gestureDetector;
	MoPubInterstitial mInterstitial;
	/**
	 * Any fling longer than 1 px counts as a swipe.
	 */
	private static final int SWIPE_MIN_DISTANCE = 1;
	/**
	 * Static flag read and cleared in onResume. When true, the next resume shows the main fragment
	 * instead of rebuilding the action bar.
	 */
	protected static boolean startedFromSplash = false;

	/**
	 * These strings serve both as fragment tags and as back-stack entry names, so
	 * popBackStack(name, 0) can return to a screen.
	 */
	private String mouseRemote = "mouseRemote";
	private String mouse = "mouse";
	private String main = "main";
	private String remote = "remote";
	private String keyboard = "keyboard";
	private String search = "search";
	private String video = "video";
	private String folders = "folders";
	private String photos = "photos";
	private String audio = "audio";
	private String image = "image";

	private boolean doubleBackToExitPressedOnce;

	/**
	 * While true, a rightward fling does not open the left panel.
	 */
	private boolean mPageListed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below.
		setContentView(net.handysmart.android.launcher.R.layout.base_activity);
		if (SmartApplication.getInstance().isTablet()) {
			mInterstitial = new MoPubInterstitial(this,
					"YOUR_TABLET_AD_UNIT_ID");
		} else {
			mInterstitial = new MoPubInterstitial(this,
					"YOUR_PHONE_AD_UNIT_ID");
		}

		mInterstitial.setInterstitialAdListener(this);

		// The first ad starts loading at creation, so showAd can find it ready by the time a
		// shortcut is tapped.
		mInterstitial.load();

		// A recreated activity keeps the fragments that the fragment manager restored.
		mainFragment = restored(main, new MainFragment());
		mouseAndRcontrolFragment = restored(mouseRemote, new MouseAndRcontrolFragment());
		mouseFragment = restored(mouse, new MouseFragment());
		remoteControlFragment = restored(remote, new RemoteControlFragment());
		searchFragment = restored(search, new SearchFragment());
		keyboardFragment = restored(keyboard, new KeyboardFragment());
		videoFilesFragment = restored(video, new VideoFilesFragment());
		imageFoldersFragment = restored(folders, new ImageFoldersFragment());
		imageFilesFragment = restored(photos, new ImageFilesFragment());
		imageShowFragment = restored(image, new ImageShowFragment());
		listAudioFragment = restored(audio, new ListAudioFragment());
		// Both audio fragments share the "audio" tag. The class check in restored keeps each field
		// from getting the other's instance.
		listAudioFragmentPhone = restored(audio, new ListAudioFragmentPhone());

		gestureDetector = new GestureDetector(this,
				new MyGestureDetector());

		ImageView mSettingsButton = (ImageView) findViewById(net.handysmart.android.launcher.R.id.settingsButton);

		mSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				runSettings();
			}
		});

		leftList = (ListView) findViewById(net.handysmart.android.launcher.R.id.leftPanelListView);
		leftList.setOnItemClickListener(this);
		leftList.setOnItemLongClickListener(this);

		if (SmartApplication.getInstance().isTablet()) {
			// These sizes are raw pixels, not density-independent units.
			leftList.setLayoutParams(new LinearLayout.LayoutParams(80,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			mSettingsButton.setLayoutParams(new LinearLayout.LayoutParams(75,
					75));
		}

		layScratchCard = (FrameLayout) findViewById(net.handysmart.android.launcher.R.id.layScratchCard);
		// Returning true for every drag event keeps this frame receiving the rest of the drag,
		// including the drop.
		layScratchCard.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View view, DragEvent dragEvent) {

				int action = dragEvent.getAction();

				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DROP:
					actionDrop(dragEvent);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;
				case DragEvent.ACTION_DRAG_LOCATION:
					actionDrag(view, dragEvent, leftList);
					break;
				}

				return true;

			}

		});

		// Loader id 60 must match the id destroyed in onDestroy.
		getSupportLoaderManager().initLoader(60, null, this);
	}

	/**
	 * The fragment restored under the tag if it is of the created one's class, else the created one.
	 */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T restored(String tag, T created) {
		// Comparing the exact class, not instanceof, matters because one tag can be shared by two
		// fragment classes.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.getClass() == created.getClass() ? (T) fragment : created;
	}

	public void actionDrag(View view, DragEvent dragEvent, ListView list) {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenHeight = metrics.heightPixels;

		// distanceY is the touch position measured from the list's scrolled top.
		int currentYposition = list.getScrollY();
		int touchY = Math.round(dragEvent.getY());

		int distanceY = Math.round(view.getY()) + touchY - currentYposition;

		list.setSmoothScrollbarEnabled(true);
		// Near the top in the upper half of the screen, scroll the list up by 100 px; near the
		// bottom in the lower half, down, so a dragged shortcut can reach hidden rows.
		if (distanceY < 200 && touchY < screenHeight / 2) {

			// For example, with the view at y 50, the touch at 100 and no scroll, distanceY is
			// 150, which is under 200. On a 1920 px screen, 100 is also in the top half, so the
			// list scrolls 100 px up over 2 ms.
			list.smoothScrollBy(-100, 2);

		}
		// For example, with a view 1800 px high on a 1920 px screen, a touch at 1700 gives 1900 >
		// 1800 and 1700 > 960, so the list scrolls 100 px down.
		if (touchY + 200 > view.getHeight() && touchY > screenHeight / 2) {

			list.smoothScrollBy(100, 2);
		}
	}

	public void actionDrop(DragEvent dragEvent) {

		// Only the first clip item is read. It holds the intent built in itemLongClicked, carrying
		// the shortcut name.
		android.content.ClipData.Item item = dragEvent.getClipData()
				.getItemAt(0);
		Intent dragData = item.getIntent();
		hideActionBar();

		Uri baseUri = UriFactory
				.createUriForRaw("shortcuts");
		// The query takes the largest positive left_panel_previous_id. The dragged shortcut was
		// set to -1 when the drag began, so it is left out of this search.
		String query = "SELECT left_panel_previous_id FROM shortcuts"
				+ " WHERE left_panel_previous_id>0 "
				+ "ORDER BY left_panel_previous_id DESC LIMIT 1";
		Cursor c = getContentResolver().query(baseUri, null, query, null, null);
		// If no row has a positive id, the dropped shortcut is stored with 0.
		int leftColumnPrevID = 0;

		if (c.moveToFirst()) {
			leftColumnPrevID = c
					.getInt(c.getColumnIndex("left_panel_previous_id"));
		}
		c.close();

		Uri uri = UriFactory.createUri("shortcuts");
		String where = "name = ?";
		String[] args = { dragData.getStringExtra("name") };
		ContentValues values = new ContentValues();
		// For example, if other shortcuts hold 3 and 7, the dropped one gets 7.
		values.put("left_panel_previous_id", leftColumnPrevID);
		getContentResolver().update(uri, values, where, args);
		values = new ContentValues();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new LeftPanelLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// The adapter is created from the first cursor. After that, changeCursor swaps in new
		// cursors and closes the old ones.
		if (mainCursorAdapter == null) {
			mainCursorAdapter = new LeftPanelCursorAdapter(this, arg1, this);
		} else {
			mainCursorAdapter.changeCursor(arg1);
		}

		leftList.setAdapter(mainCursorAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the cursor the loader is about to release, so the adapter no longer reads from it.
		mainCursorAdapter.changeCursor(null);
	}

	@Override
	protected void onDestroy() {
		getSupportLoaderManager().destroyLoader(60);
		layScratchCard = null;
		leftList = null;

		// Releases the interstitial before the activity is torn down.
		mInterstitial.destroy();
		super.onDestroy();
	}

	public void runSettings() {
		// In server mode the device's own settings screen opens. Otherwise the open-settings
		// request is sent through the bound service, and nothing happens while it is unbound.
		if (SmartApplication.getInstance().isServerMode()) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		} else if (mService != null) {
			new OpenSettingsCommand(mService).launch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		itemClicked(arg0, arg2);
	}

	public void itemClicked(AdapterView<?> parent, int position) {

		// When the opened count is a multiple of 5, such as 0, 5 or 10, an ad is shown. It appears
		// locally in client mode, or is requested through the service in server mode.
		if (SmartApplication.getInstance().getTimesOpened() % 5 == 0) {

			if (!SmartApplication.getInstance().isServerMode()) {
				showAd();
			} else {
				new ShowAdCommand(mService).launch();
			}
		}

		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// The tapped row's "package" column names the app to launch.
		String pack = cursor.getString(cursor.getColumnIndex("package"));

		new LaunchAppCommand(mService, pack).launch();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		itemLongClicked(arg0, arg1, arg2);
		// Returns false, so the long click is not reported as consumed.
		return false;
	}

	public void itemLongClicked(AdapterView<?> parent, View view, int position) {

		// Outside server mode, a drag is refused with a toast while the service reports
		// DISCONNECTED.
		if (!SmartApplication.getInstance().isServerMode() && mService!=null
				&& mService.getSyncedStatus().equals(NewService.State.DISCONNECTED)) {
			Toast.makeText(this, net.handysmart.android.launcher.R.string.no_connection, Toast.LENGTH_SHORT).show();
		} else {
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			String key = cursor.getString(cursor.getColumnIndex("name"));
			ClipData cd;
			Intent intent = new Intent();
			intent.putExtra("name", key);
			intent.putExtra("fragment", 0);

			// The drag carries the shortcut name in an intent, which actionDrop reads back on
			// ACTION_DROP.
			cd = ClipData.newIntent("", intent);
			View.DragShadowBuilder dragshadow = new View.DragShadowBuilder(view);
			view.startDrag(cd, dragshadow, view, 0);

			Uri uri = UriFactory.createUri("shortcuts");
			String where = "name = ?";
			String[] args = { key };
			ContentValues values = new ContentValues();
			// Setting -1 marks the dragged shortcut, so the drop query's "> 0" filter ignores it.
			values.put("left_panel_previous_id", -1);
			getContentResolver().update(uri, values, where, args);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after BaseActivity.onResume has started binding the service. The first resume after
		// the splash screen pushes the main fragment under "main", then clears the flag so later
		// resumes skip this.
		if (startedFromSplash) {
			fTrans = getSupportFragmentManager().beginTransaction();
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, mainFragment, main);
			fTrans.addToBackStack(main);
			fTrans.commit();
			startedFromSplash = false;
		} else {
			createActionBar();

			// Returning to a mouse screen swaps the action bar's mouse button visibility.
			if (mouseFragment.isVisible()
					|| mouseAndRcontrolFragment.isVisible()) {
				ActionBarCustom.changeMouseButton(
						View.GONE, View.VISIBLE);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Views get the event first, and the gesture detector then sees every touch. The
		// detector's result becomes the return value.
		super.dispatchTouchEvent(ev);
		return gestureDetector != null ? gestureDetector.onTouchEvent(ev)
				: false;
	}

	@Override
	public void showActionBar(String launchName, String packName) {

		// No contextual action bar is started for the video, "photo" or audio package names.
		if (!(packName.equals(video) || packName.equals("photo") || packName
				.equals(audio))) {
			ActionBarContext mActionModeCallback = new ActionBarContext(this,
					getService(), launchName, packName);
			mActionMode = startActionMode(mActionModeCallback);
		}
	}

	private void hideLeftPanel() {

		if (layScratchCard.getVisibility() == View.VISIBLE) {
			Animation slideLeftOut = AnimationUtils.loadAnimation(
					MainActivity.this,
					net.handysmart.android.launcher.R.anim.slide_left_out);
			layScratchCard.startAnimation(slideLeftOut);
			layScratchCard.setVisibility(View.GONE);
			// The list is scrolled back to the top, so the panel opens at its first row next time.
			leftList.smoothScrollToPosition(0);
		}
	}

	@Override
	public void hideActionBar() {
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	public void getStack(String stacksName) {
		hideLeftPanel();
		// Flag 0 pops the entries above the named one and keeps the named entry, so its fragment
		// shows again.
		getSupportFragmentManager().popBackStack(stacksName, 0);
	}

	public void setFragment(int fragmentNumber) {
		hideLeftPanel();
		String transactionKey = null;
		fTrans = getSupportFragmentManager().beginTransaction();
		// Numbers 0 to 8 choose a screen. Each chosen fragment replaces the container's content
		// under its tag, and the same tag names the back-stack entry.
		switch (fragmentNumber) {

		case 0:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, mainFragment, main);
			transactionKey = main;
			break;

		case 1:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, mouseAndRcontrolFragment, mouseRemote);
			transactionKey = mouseRemote;
			break;

		case 2:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, mouseFragment, mouse);
			transactionKey = mouse;
			break;

		case 3:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, remoteControlFragment, remote);
			transactionKey = remote;
			break;

		case 4:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, searchFragment, search);
			transactionKey = search;
			break;

		case 5:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, keyboardFragment, keyboard);
			transactionKey = keyboard;
			break;

		case 6:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, videoFilesFragment, video);
			transactionKey = video;
			break;

		case 7:
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, imageFoldersFragment, folders);
			transactionKey = folders;
			break;

		case 8:
			Fragment fragment;
			// Tablets use the tablet audio list and phones use the phone one, both under the
			// "audio" tag.
			if (SmartApplication.getInstance().isTablet()) {
				fragment = listAudioFragment;
			} else {
				fragment = listAudioFragmentPhone;
			}
			fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, fragment, audio); 
			transactionKey = audio;
			break;
		}
		fTrans.addToBackStack(transactionKey);
		fTrans.commit();
	}

	public void openPhotosFromFolder(String folderID) {
		// The fragment instance is reused. Arguments are set only the first time, and later calls
		// change the bucket id inside the existing bundle.
		if (imageFilesFragment.getArguments() == null) {
			Bundle bundle = new Bundle();
			bundle.putString("bucket_id", folderID);
			imageFilesFragment.setArguments(bundle);
		} else {
			imageFilesFragment.getArguments()
					.putString("bucket_id", folderID);
		}
		FragmentTransaction fTrans = getSupportFragmentManager()
				.beginTransaction();

		fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, imageFilesFragment, photos);
		fTrans.addToBackStack(photos);

		fTrans.commit();

	}

	public void openFullImage(long id) {
		Bundle bundle = new Bundle();
		bundle.putLong("_id", id);
		// A new fragment is made for each image, and its back-stack entry has no name. Back then
		// reaches it through popBackStack(photos, 0).
		imageShowFragment = new ImageShowFragment();
		imageShowFragment.setArguments(bundle);
		FragmentTransaction fTrans = getSupportFragmentManager()
				.beginTransaction();
		fTrans.replace(net.handysmart.android.launcher.R.id.fragmentContainer, imageShowFragment, image);
		fTrans.addToBackStack(null);
		fTrans.commit();
	}

	@Override
	public void onBackPressed() {
		hideLeftPanel();
		// On the main screen, back does nothing, and the default finish is never called.
		if (!mainFragment.isVisible()) {

			if (imageFilesFragment.isVisible()) {
				ImageFilesFragment.back(getSupportFragmentManager(), folders);

			} else {

				// On phones, an audio list scrolled past half its width scrolls back left instead
				// of leaving the screen.
				if (listAudioFragmentPhone.isVisible()
						&& ListAudioFragmentPhone.hsv.getScrollX() > ListAudioFragmentPhone.width / 2) {

					ListAudioFragmentPhone.scrollLeft();


				} else {

					if (imageShowFragment.isVisible()) {
						getSupportFragmentManager().popBackStack(photos, 0);

					} else {

						if (imageFoldersFragment.isVisible()) {
							getSupportFragmentManager().popBackStack(main, 0);

						} else {

							if (videoFilesFragment.isVisible()) {
								VideoFilesFragment.back(

										getSupportFragmentManager(), main);
							} else {

								if (listAudioFragment.isVisible() || listAudioFragmentPhone.isVisible()) {

									AudioBaseFragment.back(
											getSupportFragmentManager(), main);

								} else {

									// The keyboard screen ignores back. Any other screen restores
									// the mouse button and pops to returnFragment.
									if (!keyboardFragment.isVisible()) {
										ActionBarCustom.changeMouseButton(View.VISIBLE, View.GONE);
										getSupportFragmentManager().popBackStack(returnFragment, 0);

									}

								}

							}
						}
					}
				}

			}
		}

	}

	public void setPageListedState(boolean b) {
		mPageListed = b;
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A swipe-in fling has to start within 100 px of the left edge.
		 */
		private static final float LEFT_PANEL_OFFSET = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			try {
				// the left panel can be swiped in only over these screens
				if ((!SmartApplication.getInstance().isTablet() && getSupportFragmentManager()
						.findFragmentById(net.handysmart.android.launcher.R.id.fragmentContainer) instanceof MainFragment)
						|| getSupportFragmentManager().findFragmentById(
							net.handysmart.android.launcher.R.id.fragmentContainer) instanceof MouseFragment
						|| getSupportFragmentManager().findFragmentById(net.handysmart.android.launcher.R.id.fragmentContainer) instanceof RemoteControlFragment
						|| getSupportFragmentManager().findFragmentById(net.handysmart.android.launcher.R.id.fragmentContainer) instanceof MouseAndRcontrolFragment) {

					// While the panel is hidden, a rightward fling from the left edge opens it,
					// unless mPageListed is set. While it is shown, any leftward fling closes it.
					if (layScratchCard.getVisibility() == View.GONE) {
						if (!mPageListed
								&& (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE)
								&& e1.getX() <= LEFT_PANEL_OFFSET) {

							Animation slideRightIn = AnimationUtils
									.loadAnimation(MainActivity.this,
											net.handysmart.android.launcher.R.anim.slide_right_in);
							layScratchCard.startAnimation(slideRightIn);
							layScratchCard.setVisibility(View.VISIBLE);
						}
					} else {
						if ((e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE)) {
							hideLeftPanel();
						}
					}

				}

			} catch (Exception e) {
				// Failures while reading the fragment or views are only logged, so a fling never
				// crashes the activity.
				Log.d("mouse", e.toString());
			}
			// Always returns false, so the fling is never reported as consumed.
			return false;
		}
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial arg0, MoPubErrorCode arg1) {
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial arg0) {
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial arg0) {
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial arg0) {
		// A new ad starts loading after each dismissal, so the next showAd can find one ready.
		mInterstitial.load();
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial arg0) {
		mInterstitial = arg0;
	}

	public void showAd() {

		// The ad is shown only if one has finished loading. Otherwise this call does nothing.
		if (mInterstitial.isReady()) {
			mInterstitial.show();

		}

	}

}
