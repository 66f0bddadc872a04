/*
 * Runs the launcher's home screen as a fragment that holds a page pager and keeps it in step with
 * NewService. In portrait it uses a PagerAdapter kept six pages off-screen; in landscape it uses a
 * ThreePagerAdapter and adds a settings button, a drop target and a left panel list fed by cursor
 * loader 50. The service is bound in onResume and unbound in onPause. Once connected, the fragment
 * registers itself so that the service's messages reach handleMessage. Page changes go back to the
 * service as HorizontalScrollCommand, and previousPage and focusFromPhone carry state between
 * onPageSelected and handleMessage.
 */
package com.android.HandySmartTv.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.HandySmartTv.CustomView.MyViewPager;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.LeftPanelCursorAdapter;
import com.android.HandySmartTv.adapters.PagerAdapter;
import com.android.HandySmartTv.adapters.ShortcutsAdapter;
import com.android.HandySmartTv.adapters.ThreePagerAdapter;
import com.android.HandySmartTv.commands.HorizontalScrollCommand;
import com.android.HandySmartTv.commands.StartFragmentCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.loaders.LeftPanelLoader;
import com.android.HandySmartTv.model.BaseEntries;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.tools.UriFactory;

import net.handysmart.android.launcher.R;

/**
 * One object acts as the pager listener, loader callbacks, list click listeners, service
 * connection and message processor, so every callback below shares the same fields.
 */
public class MainFragment extends Fragment implements ShortcutsEntries, ServiceConnection, ViewPager.OnPageChangeListener,
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BaseEntries,
		InHandlerProcessor {


    /**
     * Holds the portrait ViewPager or the landscape MyViewPager, so code that runs in both
     * orientations treats it only as a ViewPager.
     */
    private ViewPager mPager;

	private PagerAdapter adapter;
    private LinearLayout linear;
    private FrameLayout frame;

    /**
     * Exists only in the landscape layout and is cleared in onDestroyView.
     */
    FrameLayout layScratchCard;

    private ImageView delete_button;

    /**
     * Starts at 1 and is overwritten at the end of every onPageSelected. Until then it holds the
     * page being left, which sets the page whose scroll is reset and is passed to
     * HorizontalScrollCommand.
     */
    private int previousPage = 1;


    private ListView leftList;
    /**
     * Created on the first finished load and reused afterwards, with only its cursor swapped.
     */
    private LeftPanelCursorAdapter mainCursorAdapter;

	/**
	 * The value that onServiceConnected sends in StartFragmentCommand.
	 */
	private String fragment = Constants.TYPE[3];

	/**
	 * Set by a HOR_SCROLL message that has already highlighted a page, so that the next landscape
	 * onPageSelected skips markActiveFragment once and then clears the flag.
	 */
	private boolean focusFromPhone = false;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; onPageSelected checks
     * it before sending a command.
     */
    private NewService mService;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader starts only in landscape, the only layout with the left panel list it fills;
        // onDestroy destroys it under the same test.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getLoaderManager().initLoader(50, null, this);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.activity_main, container, false);

        // Only one of linear and frame is looked up, and checkTheme paints whichever one was
        // found.
        if (SmartApplication.getInstance().isTablet()) {
            linear = (LinearLayout) v.findViewById(R.id.linear);
        } else {
            frame = (FrameLayout) v.findViewById(R.id.mainFragmentBack);
        }

        // Must run after the container lookup above, or checkTheme has no view to paint.
        checkTheme();

        ((MainActivity) getActivity()).returnFragment = "main";

        int offscreenLimit;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPager = (ViewPager) v.findViewById(R.id.pager);
            adapter = new PagerAdapter(getChildFragmentManager());
            // In portrait, six pages are kept alive on each side so their views stay attached for
            // markActiveFragment and for scroll resets.
            offscreenLimit = 6;

        } else {

            ImageView settingsBtn = (ImageView) v.findViewById(R.id.settingsButton);
            settingsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).runSettings();
                }
            });
            // D-pad focus moves from the settings button up to the search button and down into the
            // left list; left points back to the button itself, so focus stays there.
            settingsBtn.setNextFocusUpId(R.id.smallSearchButton);
            settingsBtn.setNextFocusLeftId(R.id.settingsButton);
            settingsBtn.setNextFocusDownId(R.id.leftPanelListView);

            leftList = (ListView) v.findViewById(R.id.leftPanelListView);
            leftList.setOnItemClickListener(this);
            leftList.setOnItemLongClickListener(this);
            leftList.setNextFocusUpId(R.id.settingsButton);
            // Left and down on the list point back to the list itself, so focus cannot leave it by
            // those keys.
            leftList.setNextFocusLeftId(R.id.leftPanelListView);
            leftList.setNextFocusDownId(R.id.leftPanelListView);

			layScratchCard= (FrameLayout) v.findViewById(R.id.layScratchCard);
			// Returns true for every event so the view keeps receiving the drag. Location events
			// go to the activity together with leftList, and drops go to actionDrop.
			layScratchCard.setOnDragListener(new View.OnDragListener() {
				@Override
				public boolean onDrag(View v, DragEvent event) {
					switch (event.getAction()) {
						case DragEvent.ACTION_DRAG_LOCATION:
							((MainActivity) getActivity()).actionDrag(v, event, leftList);
							break;

						case DragEvent.ACTION_DROP:
							((MainActivity) getActivity()).actionDrop(event);
							break;

						case DragEvent.ACTION_DRAG_ENDED:
							break;

						default:
							break;
					}
					return true;
				}
			});

            mPager = (MyViewPager) v.findViewById(R.id.pager_horizontal);
            adapter = new ThreePagerAdapter(getChildFragmentManager());
            // Landscape keeps one page on each side and puts 20 pixels between pages.
            offscreenLimit = 1;
            mPager.setPageMargin(20);
        }
        mPager.setAdapter(adapter);

		mPager.setOnPageChangeListener(this);
        mPager.setOffscreenPageLimit(offscreenLimit);

        delete_button = (ImageView) v.findViewById(R.id.delete_button);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping these references lets onResume's null check on leftList skip the scroll when no
		// view exists.
		layScratchCard=null;
		leftList=null;
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            getLoaderManager().destroyLoader(50);
    }

    /**
     * Picks the dark pattern when isThemeBlack returns "1" and the light one for any other value.
     * A NullPointerException, such as one from a container that was not found, is swallowed, and
     * the background is left unchanged.
     */
    private void checkTheme() {
        try {
            int resource = R.drawable.backgroun_pattern;

            if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
                resource = R.drawable.backgroun_pattern_dark;
            }

            if (SmartApplication.getInstance().isTablet()) {
                linear.setBackgroundResource(resource);
            } else {
                frame.setBackgroundResource(resource);
            }
        } catch (NullPointerException npe) {

        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		return new LeftPanelLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {
		// The first cursor creates the adapter; later loads only hand it the new cursor through
		// changeCursor.
		if (mainCursorAdapter == null) {
			mainCursorAdapter = new LeftPanelCursorAdapter(getActivity(), c, (MainActivity) getActivity());
		} else {
			mainCursorAdapter.changeCursor(c);
		}

		leftList.setAdapter(mainCursorAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Detaches the cursor so the adapter no longer reads from it once the loader resets.
		mainCursorAdapter.changeCursor(null);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int page, float offset, int pixels) {

	}

	@Override
	public void onPageSelected(int currentNumber) {
		// Portrait maps pages 1 through 7 one lower (page 3 sends 2) and leaves 0 or anything
		// above 7 unchanged. Landscape sends the page number as is.
		int setNumber;
        int resetScrollItem = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (currentNumber >= 1 && currentNumber <= 7) {
				setNumber = currentNumber - 1;
			} else {
				setNumber = currentNumber;
			}
            ((MainActivity) getActivity()).setPageListedState(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getActivity()).setPageListedState(false);
                }
            }, 25);

            resetScrollItem = previousPage;

		} else {
			// pick the page that was scrolled out of view, depending on the direction
			if (currentNumber > previousPage) {
                resetScrollItem = previousPage;
			} else if (currentNumber < previousPage) {
                resetScrollItem = previousPage + 2;
            }

			setNumber = currentNumber;

			// A page change started by the phone was already highlighted in handleMessage, so this
			// skips it once and clears the flag. A missing page view makes markActiveFragment
			// throw, and that is ignored.
			if (!focusFromPhone) {
                try {
                    markActiveFragment(setNumber);
                } catch (NullPointerException npe) {
                }
			} else {
				focusFromPhone = false;
			}
		}

		// The new position is reported to the service only while it is bound and the app is not in
		// server mode.
		if(mService != null &&!SmartApplication.getInstance().isServerMode()) {
			new HorizontalScrollCommand(mService, setNumber, previousPage, currentNumber, SmartApplication.getInstance().isTablet()).launch();
		}

        // Scrolls the chosen page's ScrollView back to the top, so a page comes back unscrolled
        // when it is revisited.
        if(mPager != null) {
            PagerAdapter pagerAdapter = (PagerAdapter)mPager.getAdapter();
            PagerBaseFragment fragment = (PagerBaseFragment)pagerAdapter.getItem(resetScrollItem);

            if(fragment != null){
                ScrollView scrollView = fragment.getRootScroll();
                if(scrollView != null) {
                    scrollView.smoothScrollTo(0,0);
                }
            }
        }

		// Updated last, so every step above still sees the page being left.
		previousPage = currentNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
		((MainActivity) getActivity()).itemClicked(adapter, position);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long arg3) {
		((MainActivity) getActivity()).itemLongClicked(adapter, v, position);

        // Returning false reports the long press as not consumed.
        return false;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder binder) {

        NewService.NewBinder myBinder = (NewService.NewBinder) binder;
        if (myBinder != null) {
            mService = myBinder.getService();
            // Registering here is what routes the service's handler messages into handleMessage
            // below.
            mService.getActivityHandler().setInHandlerProcessor(this);
        }

        // Outside server mode, the service is told which fragment is showing each time the binding
        // is made.
        if(!SmartApplication.getInstance().isServerMode()) {
            new StartFragmentCommand(mService, fragment).launch();
        }
    }

	@Override
    public void onServiceDisconnected(ComponentName className) {
        mService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent(getActivity(), NewService.class);
        // The service is bound in onResume and unbound
        // in onPause, so the binding exists only while the fragment is resumed.
        getActivity().bindService(serviceIntent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
        // Null in portrait, where the list does not exist; in landscape the list returns to its
        // first row on every resume.
        if (leftList != null)
            leftList.smoothScrollToPosition(0);
        // Repeated on resume so that a theme change made while the fragment was paused takes
        // effect.
        checkTheme();

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unbindService(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is used as an ordinal into METHODS, so a value outside its range throws before
        // the switch.
        HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];

        // Messages that arrive while the fragment has no activity are dropped.
        if (getActivity() != null) {
            switch (method) {
                // Moves focus to the settings button, then jumps the pager to the requested page.
                // Unless "name" is true, it highlights the page first and raises focusFromPhone so
                // onPageSelected does not highlight it again.
                case HOR_SCROLL:
                    if(mPager != null) {
                        getActivity().findViewById(R.id.settingsButton).requestFocus();
                        int setFragment = msg.getData().getInt("fragment");
                        if (!msg.getData().getBoolean("name")) {
                            focusFromPhone = true;
                            // Marks the page after setFragment (fragment 2 marks page 3).
                            // It marks setFragment itself when the " PRIMARY KEY" value is 0,
                            // which is also what getInt returns when that key is absent.
                            int makeActiveNumber = setFragment + 1;
                            try {
                                if (msg.getData().getInt(" PRIMARY KEY") == 0)
                                    makeActiveNumber = setFragment;

                                markActiveFragment(makeActiveNumber);
                            } catch (NullPointerException npe) {
                            }

                        }

                        mPager.setCurrentItem(setFragment);
                    }

                    break;
                // The incoming page number is one-based, so "fragment" 2 flings adapter item 1
                // with the given velocity.
                case VER_FLING:
                	if(mPager != null) {
	                	PagerAdapter pagerAdapter = (PagerAdapter)mPager.getAdapter();
	                    int fragment = msg.getData().getInt("fragment");
	                    int velocityY = msg.getData().getInt("fling");

                        PagerBaseFragment pagerFragment = (PagerBaseFragment)pagerAdapter.getItem(fragment - 1);
                        if(pagerFragment != null){
                            ScrollView scrollView = pagerFragment.getRootScroll();
                            if(scrollView != null) {
                                scrollView.fling(velocityY);
                            }
                        }
                	}

                    break;
                // The shortcut list is toggled only when the requested state differs from its
                // current flag, so a repeated message with the same state changes nothing.
                case HIDE_LIST:
                	if(mPager != null) {
	                	PagerAdapter pagerAdapter = (PagerAdapter)mPager.getAdapter();
	                    int fragment = msg.getData().getInt("fragment");
                        boolean newState = msg.getData().getBoolean("hide_list_state");

                        PagerBaseFragment pagerFragment = (PagerBaseFragment)pagerAdapter.getItem(fragment - 1);
                        if(pagerFragment != null) {
                            ShortcutsAdapter adapter = pagerFragment.getAdapter();
                            if (adapter != null) {

                                if(newState != adapter.getHideFlag()) {
                                    adapter.processButton();
                                }
                            }
                        }
                	}
                    break;
                case OPEN_IMAGE_FOLDER:
                    String folderName = msg.getData().getString("bucket_display_name");
                    ((MainActivity) getActivity()).openPhotosFromFolder(folderName);

                    break;

                // Looks up shortcut rows by package name and, only if one exists, asks for
                // confirmation using the first row's name as the title.
                case DELETE_APP:
                    final Uri uri = UriFactory.createUri("shortcuts");
                    final String[] selectionArgs = new String[]{msg
                            .getData().getString(
                                    "app_package")};

                    final Cursor c = getActivity()
                            .getContentResolver().query(uri, null, "package = ?",
                                    selectionArgs, null);
                    // The dialog is shown only when a shortcut row matches the package.
                    if (c != null) {
                        if (c.getCount() > 0) {
                            c.moveToFirst();
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(c.getString(c
                                    .getColumnIndex("name")));

                            // OK marks every row with that package as deleted = 1 through an
                            // update, so the rows are kept rather than removed.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ContentValues values = new ContentValues();

                                    values.put("deleted", 1);
                                    getActivity().getContentResolver()
                                            .update(uri, values,
                                                    "package = ?", selectionArgs);
                                }
                            });

                            builder.setMessage(getString(R.string.delete_app));

                            builder.setNegativeButton("Cancel", null);

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                        // The dialog's listener uses only uri and selectionArgs, not the cursor,
                        // so closing the cursor here leaves the OK action working.
                        c.close();
                    }
                    break;

                    case SHOW_AD:
                        ((MainActivity)getActivity()).showAd();
                    break;

                // TYPE[0], TYPE[1] and TYPE[2] open fragments 6, 7 and 8; any other key does
                // nothing.
                case OPEN_FRAGMENT:
                    String openFragment = msg.getData().getString("key");
                    if(openFragment.equals(Constants.TYPE[0])) {
                        ((MainActivity) getActivity()).setFragment(6);
                    } else if(openFragment.equals(Constants.TYPE[1])) {
                        ((MainActivity) getActivity()).setFragment(7);
                    } else if(openFragment.equals(Constants.TYPE[2])) {
                        ((MainActivity) getActivity()).setFragment(8);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void markActiveFragment(int makeActiveNumber) {
        // Resets every attached pager child to the inactive look, then highlights the page at
        // adapter position makeActiveNumber, which must have its view.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            // getChildCount covers only the attached page views, so pages beyond the offscreen
            // limit are not reset here.
            mPager.getChildAt(i).findViewById(R.id.mainName).setBackgroundResource(R.drawable.category_name_bg_inactive);
            mPager.getChildAt(i).findViewById(R.id.mainBack).setBackgroundResource(R.drawable.category_bg_inactive);
        }

        // getView returns null when the page has no view yet, and the NullPointerException that
        // follows is caught by both callers.
        View active = ((PagerAdapter) mPager.getAdapter()).getItem(makeActiveNumber).getView();
        active.findViewById(R.id.mainName).setBackgroundResource(R.drawable.category_name_bg);
        active.findViewById(R.id.mainBack).setBackgroundResource(R.drawable.category_bg_active);
    }

    /**
     * Logs each row as "column = value; " pairs under one tag. It moves the cursor through all
     * rows, so its position is changed afterwards.
     */
    public static void logCursor(Cursor c){
        if(c!=null){
            boolean b= c.moveToFirst();
            if (b){
                do{
                    String temp="";
                    for (String cn : c.getColumnNames()) {
                        temp=temp.concat(cn+" = "+c.getString(c.getColumnIndex(cn))+"; ");
                    }
                    Log.d("log_cussor",temp);
                }while (c.moveToNext());
            }
        } else{
            Log.d("log_cussor","Cursor is null");
        }
    }
}
