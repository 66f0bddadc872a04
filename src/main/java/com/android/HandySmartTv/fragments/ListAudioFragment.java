package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.tools.Constants;

import net.handysmart.android.launcher.R;

//Audio Fragment for land orientation.
//Both AudioFolders and AudioFiles of folder are located on the same screen.

public class ListAudioFragment extends AudioBaseFragment implements InHandlerProcessor, AdapterView.OnItemClickListener
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		layout = R.layout.activity_list_audio;
		context = getActivity();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		super.onServiceConnected(name, service);
		// binder is set by the base class; without it mService is not usable, so the handler is
		// not redirected.
		if (binder != null)
		{
			mService.getActivityHandler().setInHandlerProcessor(this);
		}
	}

	//How some actions will be done after Message would be generated.
	@Override
	public void handleMessage(Message msg)
	{
		// msg.what is treated as an ordinal of METHODS and must be within its range.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
		if (getActivity() != null)
		{
			// when we need to open some folder, we get its folder and position from msg.data
			if (method.equals(HandlerExtension.METHODS.OPEN_AUDIO_FOLDER))
			{
				String folderName = msg.getData().getString(
						MediaStore.Audio.Media.DATA);
				// The folder list is moved to the sent position before opening, defaulting to the
				// first item when no position is given.
				int position = msg.getData().getInt("position", 0);
				folderList.setSelection(position);
				openFolder(folderName);
			}
			//	 when we need to scroll to some position of folders, we get position from msg.data
			else if (method.equals(HandlerExtension.METHODS.SCROLL_AUDIO_FOLDERS))
			{
				int itemPosition = msg.getData().getInt("first_item");;
				folderList.smoothScrollToPosition(itemPosition);
			}
			//	 when we need to scroll to some position of files, we get position from msg.data
			else if (method.equals(HandlerExtension.METHODS.SCROLL_AUDIO_FILES))
			{
				int itemPosition = msg.getData().getInt("first_item");;
				fileList.smoothScrollToPosition(itemPosition);
			}
			else if (method.equals(HandlerExtension.METHODS.BACK_BUTTON))
			{
				// nothing to do on back button
			}

			//	 when we need to open another fragment, we get fragment tag from msg.data
			else if (method.equals(HandlerExtension.METHODS.OPEN_FRAGMENT))
			{
				String openFragment = msg.getData().getString("key");
				// Throws if the message carries no "key". Tags other than TYPE 0, 1 and 3 are
				// ignored; each maps to a fragment index in MainActivity.
				if(openFragment.equals(Constants.TYPE[0]))
				{
					((MainActivity)getActivity()).setFragment(6);
				}
				else if(openFragment.equals(Constants.TYPE[1]))
				{
					((MainActivity)getActivity()).setFragment(7);
				}
				else if(openFragment.equals(Constants.TYPE[3]))
				{
					((MainActivity)getActivity()).setFragment(0);
				}
			}
			else if (method.equals(HandlerExtension.METHODS.OPEN_IMAGE_FOLDER))
			{
				String folderName = msg.getData().getString("bucket_display_name");
				((MainActivity)getActivity()).openPhotosFromFolder(folderName);
			}

			else if (method.equals(HandlerExtension.METHODS.SHOW_AD))
			{
				((MainActivity)getActivity()).showAd();
			}
		}
	}

}
