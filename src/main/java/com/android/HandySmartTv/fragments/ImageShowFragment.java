/*
 * Shows one full-size image from the device's MediaStore, given its id in the ID argument. It
 * binds to NewService in onResume, registers itself as the handler's processor once connected, and
 * unbinds in onPause. While bound, handleMessage opens another image or switches screens when a
 * message asks for it.
 */
package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.tools.Constants;

import net.handysmart.android.launcher.R;

public class ImageShowFragment extends Fragment
										implements ServiceConnection, InHandlerProcessor{

	public final static String ID = "_id";
	/**
	 * Stays 0 when the arguments are missing or lack ID.
	 */
	private long id;
	/**
	 * Held per instance, not shared through a static field.
	 */
	private NewService mService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		
		if (args != null && args.containsKey(ID)) {
			id = args.getLong(ID);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.image_show_fragment, null);
		
		ImageView fullImage = (ImageView) view.findViewById(R.id.fullImage);
		
		// The id is appended as a path segment, so id 42 gives the external images URI followed by
		// "/42".
		Uri imageUri = Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		fullImage.setImageURI(imageUri);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Intent service = new Intent(getActivity(), NewService.class);
		getActivity().bindService(service, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Balances the bind in onResume so the service is bound only while this screen is resumed.
		getActivity().unbindService(this);
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		NewService.NewBinder binder = (NewService.NewBinder) service;
		
		if (binder != null) {
			mService = binder.getService();
			// From here on, handler messages are routed to this fragment's handleMessage.
			mService.getActivityHandler().setInHandlerProcessor(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what indexes METHODS.values(); a value outside that range throws.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
		
		if (getActivity() != null) {
			if (method.equals(HandlerExtension.METHODS.OPEN_IMAGE)) {
				
				// Opens the full image for the id sent in the message.
				long id = msg.getData().getLong("_id");
					((MainActivity) getActivity()).openFullImage(id);
			} else if (method.equals(HandlerExtension.METHODS.OPEN_FRAGMENT)) {
				String gallery = msg.getData().getString("key");
				// TYPE[0] leads to setFragment(6) and TYPE[1] to 7; any other key, including
				// TYPE[3], leads to 8.
				if (gallery.equals(Constants.TYPE[0])) {
					((MainActivity) getActivity()).setFragment(6);
				} else if (gallery.equals(Constants.TYPE[1])){
					((MainActivity) getActivity()).setFragment(7);
				} else {
					((MainActivity) getActivity()).setFragment(8);
				}
			} else if (method.equals(HandlerExtension.METHODS.SHOW_AD)) {
				((MainActivity) getActivity()).showAd();
			}
		}
	}
}
