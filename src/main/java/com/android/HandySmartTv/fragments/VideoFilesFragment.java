/*
 * Shows a grid of video files and opens the tapped one. As server, it opens the video locally in a
 * viewer activity; otherwise it plays it on the TV by sending OpenVideoCommand through the bound
 * service. onCreate fills the inherited loader callbacks: serverLoaderCallbacks feed a cursor from
 * VideoFilesLoader into VideoFilesAdapter, and clientLoaderCallbacks feed the list from
 * HttpVideosLoader into HttpVideoAdapter. onServiceConnected sets the request method and handler
 * processor, runs the base connection logic, then tells the TV to open its video screen. Handler
 * messages from the service drive grid scrolling, switching to other screens, opening photo
 * folders and ads.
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
import com.android.HandySmartTv.adapters.HttpVideoAdapter;
import com.android.HandySmartTv.adapters.VideoFilesAdapter;
import com.android.HandySmartTv.commands.OpenVideoCommand;
import com.android.HandySmartTv.commands.StartFragmentCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.loaders.HttpVideosLoader;
import com.android.HandySmartTv.loaders.VideoFilesLoader;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.util.ArrayList;

import net.handysmart.android.launcher.R;

public class VideoFilesFragment extends GridGalleryBaseFragment implements
        AdapterView.OnItemClickListener, InHandlerProcessor
{
    private GridView videoListGrid;
    private VideoFilesAdapter mainAdapter;
    private HttpVideoAdapter httpVideoAdapter;

    private TextView text;
    private RelativeLayout relative;
    /**
     * Static so that the static back() can reach the banner of the most recently created view.
     */
    private static LinearLayout linear;
    /**
     * Screen type sent to the TV in StartFragmentCommand; this screen uses TYPE[0].
     */
    private String fragment = Constants.TYPE[0];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        serverLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
        {
            @Override
            public void onLoaderReset(Loader<Cursor> loader)
            {
                try
                {
                    // The exception is swallowed when a reset arrives before any load has created
                    // mainAdapter.
                    mainAdapter.changeCursor(null);
                } catch (NullPointerException e)
                {
                }
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
            {
                // The first load creates the adapter, bound to the current service. Later loads
                // only swap the cursor, and the grid gets the same adapter set again.
                if (mainAdapter == null)
                    mainAdapter = new VideoFilesAdapter(getActivity(), cursor, mService);
                else
                    mainAdapter.changeCursor(cursor);
                videoListGrid.setAdapter(mainAdapter);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args)
            {
                return new VideoFilesLoader(getActivity());
            }
        };

        clientLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>()
        {

			@Override
			public void onLoaderReset(Loader<Object> loader) {}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
				// HttpVideosLoader delivers either an Exception, shown as a long toast with its
				// message, or an ArrayList. Any other result is ignored.
				if (data instanceof Exception) {
					Toast.makeText(getActivity(),
							((Exception) data).getMessage(), Toast.LENGTH_LONG)
							.show();
					return;
				} else if (data instanceof ArrayList<?>) {
					// Each successful load builds a new adapter using the inherited server
					// address, attaches it to the grid, then fills it with the list.
					httpVideoAdapter = new HttpVideoAdapter(getActivity(),
							getAddress());
					videoListGrid.setAdapter(httpVideoAdapter);
					httpVideoAdapter
							.updateData((ArrayList) data);
				}
			}

			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				return new HttpVideosLoader(getActivity(), args);
			}
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // A null parent means the layout_* attributes of the layout's root are not applied when
        // inflating.
        View videoListView = inflater.inflate(R.layout.image_files_fragment,
                null);
        MainActivity mainActivity = ((MainActivity) getActivity());
        // Records "video" as the back-stack name that back handling elsewhere, such as
        // SearchFragment's Back listener, returns to.
        mainActivity.returnFragment = "video";

        videoListGrid = (GridView) videoListView.findViewById(R.id.myImageFiles);
        videoListGrid.setOnItemClickListener(this);
        videoListGrid.setOnScrollListener(this);

        linear = (LinearLayout) videoListView.findViewById(R.id.linearOpened);
        text = (TextView) videoListView.findViewById(R.id.opened);
        relative = (RelativeLayout) videoListView.findViewById(R.id.filesBack);

        // The theme is applied at creation and again in onResume.
        checkTheme(relative, null, null);

        return videoListView;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	checkTheme(relative, null, null);
    }

    private void openVideo(long videoId)
    {
        Uri uri = Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + videoId);
        Intent tostart = new Intent(Intent.ACTION_VIEW);
        tostart.setDataAndType(uri, "video/*");
        startActivity(tostart);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Each cell's tag carries the video id as text. A non-numeric tag throws
        // NumberFormatException.
        long videoId = Long.parseLong(view.getTag().toString());
        if (server)
        {
            openVideo(videoId);
        } else if (mService != null)
        {
            // Opens the video on the TV, then slides in a banner confirming that the video is
            // shown.
            OpenVideoCommand comVideo = new OpenVideoCommand(mService, videoId);
            comVideo.launch();
            // Opened animation
            text.setText(getResources().getString(R.string.video_is_shown));
            Typeface typeface = Typeface.createFromAsset(getActivity()
                    .getAssets(), "RobotoCondensed-Bold.ttf");
            text.setTypeface(typeface);
            linear.setBackgroundResource(R.drawable.category_name_bg);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.slide_right_in);
            linear.startAnimation(fadeInAnimation);
            linear.setVisibility(View.VISIBLE);
            // Opened animation
        }

    }

    /**
     * Requires that a view of this fragment has been created, because linear is only assigned in
     * onCreateView; back() also reads the static activity and mService.
     */
    public static void back(FragmentManager fm, String main)
    {
        // First back press only hides the banner and sends KEYCODE_BACK to the
        // connected TV; the next press pops the fragment stack to main.
        if (linear.getVisibility() == View.VISIBLE)
        {
            Animation slideOutAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.slide_left_out);
            linear.startAnimation(slideOutAnimation);
            linear.setVisibility(View.INVISIBLE);
            String address = mService.getAddress();
            // The key is only sent when the service has an address and its sync state is
            // CONNECTED.
            if (address != null && mService.getSyncedStatus()==NewService.State.CONNECTED) {
                InputEventSender.sendButton(KeyEvent.KEYCODE_BACK, false, false, address);
            }
        } else
            fm.popBackStack(main, 0);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The request method and processor are assigned before the base connection logic runs.
        method = "?method=getVideos";
        processor = this;
        super.onServiceConnected(name, service);
        // Only in client mode is the TV told to open its matching video screen.
        if (!SmartApplication.getInstance().isServerMode())
        {
            StartFragmentCommand start = new StartFragmentCommand(mService,
                    fragment);
            start.launch();
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // msg.what is taken as a METHODS ordinal, so out-of-range values throw
        // ArrayIndexOutOfBoundsException.
        HandlerExtension.METHODS method = HandlerExtension.METHODS
                .values()[msg.what];
        if (getActivity() == null)
        {
            return;
        }
        // BACK_BUTTON messages are ignored on this screen.
        if (!method.equals(HandlerExtension.METHODS.BACK_BUTTON))
        {
            if (method.equals(HandlerExtension.METHODS.SCROLL_GALLERY))
            {
                int itemPosition = msg.getData().getInt(
                        "first_item");
                // Scrolls the grid to the first visible item position reported by the other side.
                videoListGrid.smoothScrollToPosition(itemPosition);
            } else if (method.equals(HandlerExtension.METHODS.OPEN_FRAGMENT))
            {
                String openFragment = msg.getData().getString(
                        "key");
                // Maps screen types to MainActivity fragment numbers: TYPE[3] gives 0, TYPE[1]
                // gives 7, TYPE[2] gives 8, and other types do nothing. A missing "key" makes
                // openFragment null and throws here.
                if (openFragment.equals(Constants.TYPE[3]))
                {
                    ((MainActivity) getActivity()).setFragment(0);
                } else if (openFragment.equals(Constants.TYPE[1]))
                {
                    ((MainActivity) getActivity()).setFragment(7);
                } else if (openFragment.equals(Constants.TYPE[2]))
                {
                    ((MainActivity) getActivity()).setFragment(8);
                }
            } else if (method
                    .equals(HandlerExtension.METHODS.OPEN_IMAGE_FOLDER))
            {
                // The folder is identified by its MediaStore bucket display name.
                String folderName = msg.getData().getString(
                        "bucket_display_name");
                ((MainActivity) getActivity()).openPhotosFromFolder(folderName);
            } else if (method.equals(HandlerExtension.METHODS.SHOW_AD))
            {
                ((MainActivity) getActivity()).showAd();
            }
        }
    }
}
