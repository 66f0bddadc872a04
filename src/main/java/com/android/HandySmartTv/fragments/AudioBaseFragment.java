/*
 * Shows two lists, audio folders and the files of the chosen folder, over a themed background, and
 * reacts to taps and scrolls on them. When NewService connects, the folder list is loaded through
 * a Loader: from local cursors in server mode, or over HTTP from the other device at port 8089 in
 * client mode. Tapping a folder loads its files the same way. Tapping a file plays it locally in
 * server mode; in client mode it shows a banner, and commands tell the other device what was
 * opened or scrolled. The fragment binds the service in onResume, unbinds it in onPause and
 * destroys its loaders in onStop.
 */
package com.android.HandySmartTv.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.AudioFilesAdapter;
import com.android.HandySmartTv.adapters.AudioFoldersAdapter;
import com.android.HandySmartTv.adapters.HttpAudioFilesAdapter;
import com.android.HandySmartTv.adapters.HttpAudioFoldersAdapter;
import com.android.HandySmartTv.commands.OpenAudioCommand;
import com.android.HandySmartTv.commands.OpenAudioFolderCommand;
import com.android.HandySmartTv.commands.ScrollAudioFilesCommand;
import com.android.HandySmartTv.commands.ScrollAudioFoldersCommand;
import com.android.HandySmartTv.commands.StartFragmentCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.loaders.AudioFilesLoader;
import com.android.HandySmartTv.loaders.AudioFoldersLoader;
import com.android.HandySmartTv.loaders.HttpAudioFilesLoader;
import com.android.HandySmartTv.loaders.HttpAudioFoldersLoader;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.handysmart.android.launcher.R;

/**
 * Base fragment which implements folders and files lists, audio background layout
 * 
 * 
 */
public class AudioBaseFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ServiceConnection {
	protected TextView fileListTitle;
	
	protected LinearLayout folderLayout;
	protected LinearLayout fileLayout;
	protected ListView fileList;
	protected ListView folderList;
	
	protected AudioFilesAdapter filesAdapter;
	protected AudioFoldersAdapter foldersAdapter;
	protected HttpAudioFilesAdapter httpFilesAdapter;
	protected HttpAudioFoldersAdapter httpFoldersAdapter;
	protected Context context;
	private RelativeLayout back;
	/**
	 * Read from SmartApplication in onCreateView; it picks local cursors and local playback (true)
	 * or HTTP loaders and sent commands (false).
	 */
	boolean server = false;
	
	/**
	 * Static, so every instance and the static back() share the last connected service;
	 * onServiceDisconnected sets it back to null.
	 */
	protected static NewService mService;
	protected NewService.NewBinder binder;
	
	protected int layout;
	
	private TextView text;
	/**
	 * Static so that back() can reach the banner without an instance; onDestroyView clears it.
	 */
	private static LinearLayout linear;
	private static Activity activity;
	protected TextView noFiles, noFolders;
	
	protected static final int FOLDERS_LOADER_ID = 0;
	protected static final int FILES_LOADER_ID = 1;
	
	protected String chosenFolder = "";
	
	protected String filename = "";
	/**
	 * First visible positions last reported for each list; onScrollStateChanged compares against
	 * them to send a scroll command only when the position has moved.
	 */
	protected int firstFolderItem = 0, firstFileItem = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// layout is never assigned here, so it must already hold a layout resource id when the
		// view is created.
		View v = inflater.inflate(layout, null);
		
		((MainActivity)getActivity()).returnFragment = "audio";
		
		activity = getActivity();
		
		back = (RelativeLayout) v.findViewById(R.id.audioBack);
		
		server = SmartApplication.getInstance().isServerMode();
		
		folderLayout = (LinearLayout) v.findViewById(R.id.folderLinear);
		// Drawable alpha runs from 0 to 255, so 130 leaves each panel background about half
		// transparent.
		folderLayout.getBackground().setAlpha(130);
		fileLayout = (LinearLayout) v.findViewById(R.id.fileLinear);
		fileLayout.getBackground().setAlpha(130);
		
		fileListTitle = (TextView) v.findViewById(R.id.fileListTitle);
		
		noFiles = (TextView) v.findViewById(R.id.noFiles);
		noFolders = (TextView) v.findViewById(R.id.noFolders);
		
		
		folderList = (ListView) v.findViewById(R.id.folderList);
		folderList.setOnScrollListener(this);
		folderList.setOnItemClickListener(this);
		
		fileList = (ListView) v.findViewById(R.id.fileList);
		fileList.setOnScrollListener(this);
		fileList.setOnItemClickListener(this);
		
		linear = (LinearLayout)v.findViewById(R.id.linearOpened);
		text = (TextView) v.findViewById(R.id.opened);
		
		checkTheme();
		
		return v;
		
	}
	
	
	
	/**
	 * Runs again in onResume so that a theme change made while the fragment was paused still takes
	 * effect.
	 */
	private void checkTheme() {
		int background = R.drawable.backgroun_pattern;
		int color = 0;
		try {
			color = getResources().getColor(R.color.black);
			// Only the string "1" selects the dark pattern with white text; any other value keeps
			// the light pattern and black text.
			if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
				background = R.drawable.backgroun_pattern_dark;
				color = getResources().getColor(R.color.white);
			}

			back.setBackgroundResource(background);
			noFolders.setTextColor(color);
			noFiles.setTextColor(color);
		} catch (NullPointerException e) {
			return;
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		
			case R.id.folderList:
				folderClicked(view, position);
				break;
				
			case R.id.fileList:
				String chosenFile =view.getTag().toString(); 
				// No separator is added, so the folder or the file tag has to supply it; for
				// example, "/music/" plus "a.mp3" gives "/music/a.mp3".
				filename = chosenFolder + chosenFile;
				if (!server) {
					new OpenAudioCommand(mService, filename).launch();
				}
				openFile(filename);
				break;
		
		}
		
	}
	
	public void folderClicked(View v, int position){
		// The folder is opened locally first; in client mode the same folder and its list position
		// are then sent so the other device can follow.
		chosenFolder = v.getTag().toString();
		openFolder(chosenFolder);
		if (!server) {
			new OpenAudioFolderCommand(mService, chosenFolder, position).launch();
		}
	}
	
	protected void openFile(String fname) {
		if (server) {
			File file = new File(fname);
	
			Intent intent = new Intent();
			
			intent.setAction(android.content.Intent.ACTION_VIEW);
			
			// The file is handed to any activity that can view audio of any subtype.
			intent.setDataAndType(Uri.fromFile(file), "audio/*");
		
			startActivity(intent);
		} else {
			// In client mode nothing plays here; the banner only shows that the audio was sent to
			// the other device.
			text.setText(getResources().getString(R.string.audio_is_shown));
			Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
			text.setTypeface(myFont);
			
			linear.setBackgroundResource(R.drawable.category_name_bg);	
			Animation slideRightIn = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right_in);
			linear.startAnimation(slideRightIn);
			linear.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first back press after a file was opened only hides the banner. If the service is
	 * connected, it also sends a back key to the device at the service's address. A later press
	 * pops the back stack down to the entry named tag, keeping that entry, because the flags are
	 * 0.
	 */
	public static void back(FragmentManager manager, String tag) {
		if(linear.getVisibility()==View.VISIBLE) {
			Animation slideLeftOut = AnimationUtils.loadAnimation(activity, R.anim.slide_left_out);
			linear.startAnimation(slideLeftOut);
			linear.setVisibility(View.INVISIBLE);
            
			String address = mService != null ? mService.getAddress() : null;
    		if (address != null && mService.getSyncedStatus() == NewService.State.CONNECTED) {
    			// send key code 4 to the connected device
    			InputEventSender.sendButton(KeyEvent.KEYCODE_BACK, false, false, address);
    		}
			
		} else {
			manager.popBackStack(tag, 0);
		}
	}
	
	protected void openFolder(String folderName){
		
		fileListTitle.setText(getResources().getString(R.string.file_list) + " (" + folderName + ")" );
		
		// Stored before the loader restarts because the server-side files loader reads
		// chosenFolder when it is created.
		chosenFolder = folderName;
		noFiles.setVisibility(View.GONE);
		// Clears the previous folder's files while the new list loads.
		fileList.setAdapter(null);
		
		if (!server) {
			
			String encodedName = "";
			try {
				// A folder name such as "My Music" becomes "My+Music"; if encoding fails, the name
				// stays empty and the request carries no folder.
				encodedName = URLEncoder.encode(folderName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String loadUrl = getAddress() + "?method=getAudioFiles" + "&folderName="
					+ encodedName;
			Bundle arguments = new Bundle();
			arguments.putString("loadUrl", loadUrl);
			
			// restartLoader drops any running files loader, so only the newest folder's arguments
			// are used.
			getLoaderManager().restartLoader(FILES_LOADER_ID, arguments, clientLoaderCallbacks);
			
		} else {
			getLoaderManager().restartLoader(FILES_LOADER_ID, null, serverLoaderCallbacks);
		}
	}

	protected LoaderManager.LoaderCallbacks<Object> clientLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
		public Loader<Object> onCreateLoader(int id, Bundle args) {
            Loader<Object> loader = null;
            switch (id) {
            case FOLDERS_LOADER_ID:
            	loader = new HttpAudioFoldersLoader(context, args);
            	break;
            case FILES_LOADER_ID:
            	loader = new HttpAudioFilesLoader(context, args);
            	break;
            default:
            	break;
            }
            return loader;
		}

		public void onLoadFinished(Loader<Object> loader, Object loadedData) {
			// The HTTP loaders deliver either an Exception, whose message is shown in a toast, or
			// an ArrayList of entries; any other result is ignored.
			if (loadedData instanceof Exception) {
				Toast.makeText(context, ((Exception) loadedData).getMessage(), Toast.LENGTH_LONG).show();
			} else if (loadedData instanceof ArrayList) {
            	switch (loader.getId()) {
				case FOLDERS_LOADER_ID:
					noFolders.setVisibility(View.GONE);
					// A new adapter is created on every load rather than the old one being
					// refilled.
					httpFoldersAdapter = new HttpAudioFoldersAdapter(context);
					folderList.setAdapter(httpFoldersAdapter);
					
					ArrayList folders = (ArrayList) loadedData;
					httpFoldersAdapter.updateData(folders);
					break;

				case FILES_LOADER_ID:
					httpFilesAdapter = new HttpAudioFilesAdapter(context);
					fileList.setAdapter(httpFilesAdapter);
					
					ArrayList files = (ArrayList) loadedData;
					httpFilesAdapter.updateData(files);
					break;
					
				default:
					break;
				}
            }
		}

		public void onLoaderReset(Loader<Object> loader) {
	    	    
		}
	};
	
	protected LoaderManager.LoaderCallbacks<Cursor> serverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
	    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	        Loader<Cursor> loader = null;
	        switch (id) {
	        case FOLDERS_LOADER_ID:
	            loader = new AudioFoldersLoader(context);
	            break;
	        case FILES_LOADER_ID:
	            loader = new AudioFilesLoader(context, chosenFolder);
	            break;
	        default:
	            break;
	        }
	        return loader;
	    }

	    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            switch (loader.getId()) {
            case FOLDERS_LOADER_ID:
            	// The "no folders" label is hidden only when the cursor has rows; with zero rows
            	// it keeps its layout visibility.
            	if (data.getCount() >0) {
            		noFolders.setVisibility(View.GONE);
            	}
                foldersAdapter = new AudioFoldersAdapter(context, data, mService, server);
                folderList.setAdapter(foldersAdapter);
                break;
            case FILES_LOADER_ID:
                filesAdapter = new AudioFilesAdapter(context, data);
                fileList.setAdapter(filesAdapter);
                break;
            default:
                break;
            }
	    }

	    public void onLoaderReset(Loader<Cursor> loader) {
            switch (loader.getId()) {
            case FOLDERS_LOADER_ID:
            	// Takes the cursor away from the adapter once the loader resets it, so the list no
            	// longer reads from it.
            	foldersAdapter.changeCursor(null);
                break;
            case FILES_LOADER_ID:
            	filesAdapter.changeCursor(null);
                break;
            default:
                break;
            }
	    }
	};
	
	@Override
	public void onResume() {
		super.onResume();
		
		Intent intent =	 new Intent(getActivity(), NewService.class);     
		// No auto-create flag is passed, so the connection only arrives once the service has been
		// started some other way.
		getActivity().bindService(intent, this, Context.BIND_ALLOW_OOM_MANAGEMENT); 
		checkTheme();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The statics would keep this view and its activity after they are gone.
		linear = null;
		activity = null;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		try {
			// Errors are ignored, for example when the fragment was never bound.
			getActivity().unbindService(this);
		} catch (Exception e) {
		 // do nothing
		}
	}
	
	@Override
    public void onStop(){
        super.onStop();
        // Both loaders are dropped here; onServiceConnected starts the folder loader again after
        // the next onResume.
        getLoaderManager().destroyLoader(FOLDERS_LOADER_ID);
        getLoaderManager().destroyLoader(FILES_LOADER_ID);
    }
	
	protected String getAddress() {
		return (mService != null && mService.getAddress() != null) ? "http://" + mService.getAddress() + ":8089" : "";
	}

	public void onServiceConnected(ComponentName name, IBinder service) { 
    	binder = (NewService.NewBinder) service;
		
		if (binder != null) {
			// Each new binding reloads the folder list from the source that matches the mode.
			mService = binder.getService();
			
			if (!server) {
				String loadUrl = getAddress() + "?method=getAudioFolders";
				Bundle arguments = new Bundle();
		        arguments.putString("loadUrl", loadUrl);
		        getLoaderManager().restartLoader(FOLDERS_LOADER_ID, arguments, clientLoaderCallbacks);
			} else {
				getLoaderManager().restartLoader(FOLDERS_LOADER_ID, null, serverLoaderCallbacks);
			}
		}
		
		if (!SmartApplication.getInstance().isServerMode()) {
			new StartFragmentCommand(mService, fragment).launch();
		}
	} 
	
	/**
	 * Value sent with StartFragmentCommand when the service connects in client mode.
	 */
	private String fragment = Constants.TYPE[2];
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * If the first visible position went down (5 to 3), the new first position 3 is returned.
	 * Otherwise (3 to 5) the last visible position, say 12, is returned, so the other device is
	 * scrolled to the row at the edge that came into view.
	 */
	private int checkScrollDirection(AbsListView view, int first, int second) {
		int toSend = -1;
		if (first > second) {
			toSend = second;
		} else {
			toSend = view.getLastVisiblePosition();
		}
	
		return toSend;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int currentFirstItem = view.getFirstVisiblePosition();
		if (view.getId() == R.id.folderList) {
			if (firstFolderItem != currentFirstItem) {
				// The stored position only advances when a command can be sent, so in server mode
				// or without a service it keeps its old value.
				if (!server && mService != null) {
					int toSend = checkScrollDirection(view, firstFolderItem, currentFirstItem);
					firstFolderItem = currentFirstItem;
					new ScrollAudioFoldersCommand(mService, toSend).launch();
				}
				
			}
		} else if (view.getId() == R.id.fileList) {
			if (firstFileItem != currentFirstItem) {
				if (!server && mService != null) {
					int toSend = checkScrollDirection(view, firstFileItem, currentFirstItem);
					firstFileItem = currentFirstItem;
					new ScrollAudioFilesCommand(mService, toSend).launch();
				}
			}
		}
	}
}
