/*
 * Acts as an on-screen remote. Sixteen buttons send a key code to the address the bound service
 * reports, two launch apps by package name through LaunchAppCommand, and the speaker button starts
 * speech recognition whose first result becomes a voice search. The fragment binds to NewService
 * in onResume and unbinds in onPause. While connected it registers itself as the handler's message
 * processor, so handleMessage can show an ad in MainActivity. Key, launch and search actions are
 * skipped while no service is bound.
 */
package com.android.HandySmartTv.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.commands.LaunchAppCommand;
import com.android.HandySmartTv.commands.SearchCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.util.ArrayList;

import net.handysmart.android.launcher.R;

public class RemoteControlFragment extends Fragment implements
		View.OnClickListener, ServiceConnection, InHandlerProcessor {

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; every click and voice result
	 * checks it for null before use.
	 */
	private NewService mService;
	/**
	 * Request code that pairs the speech recognizer result with onActivityResult.
	 */
	private int REQUEST_CODE = 1234;

	/**
	 * Inflates the remote layout and routes every button to onClick, which tells them apart by
	 * view id. A button added to the layout needs its listener set here as well.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.remote_control_fragment_layout,
				container, false);

		ImageButton circleLeftButton = (ImageButton) v
				.findViewById(R.id.circleLeftButtonVer);
		circleLeftButton.setOnClickListener(this);
		ImageButton circleRightButton = (ImageButton) v
				.findViewById(R.id.circleRightButtonVer);
		circleRightButton.setOnClickListener(this);
		ImageButton circleBottomButton = (ImageButton) v
				.findViewById(R.id.circleBottomButtonVer);
		circleBottomButton.setOnClickListener(this);
		ImageButton circleTopButton = (ImageButton) v
				.findViewById(R.id.upCircleButtonVer);
		circleTopButton.setOnClickListener(this);
		ImageButton okButton = (ImageButton) v
				.findViewById(R.id.circleOkButtonVer);
		okButton.setOnClickListener(this);
		ToggleButton playPauseButton = (ToggleButton) v
				.findViewById(R.id.toggleButtonVer);
		playPauseButton.setOnClickListener(this);
		ImageButton forward = (ImageButton) v
				.findViewById(R.id.imageButton7Ver);
		forward.setOnClickListener(this);
		ImageButton backward = (ImageButton) v
				.findViewById(R.id.imageButton5Ver);
		backward.setOnClickListener(this);
		ImageButton stopButton = (ImageButton) v
				.findViewById(R.id.imageButton8Ver);
		stopButton.setOnClickListener(this);
		ToggleButton muteButton = (ToggleButton) v
				.findViewById(R.id.toggleButton2Ver);
		muteButton.setOnClickListener(this);
		ImageButton volumeUp = (ImageButton) v
				.findViewById(R.id.imageButton4Ver);
		volumeUp.setOnClickListener(this);
		ImageButton volumeDown = (ImageButton) v
				.findViewById(R.id.imageButton6Ver);
		volumeDown.setOnClickListener(this);
		LinearLayout speackerBtn = (LinearLayout) v
				.findViewById(R.id.speakerButton);
		speackerBtn.setOnClickListener(this);
		LinearLayout threeDBtn = (LinearLayout) v
				.findViewById(R.id.threeDBtn);
		threeDBtn.setOnClickListener(this);
		LinearLayout backBtn = (LinearLayout) v
				.findViewById(R.id.backLinearLayout);
		backBtn.setOnClickListener(this);
		Button homeBtn = (Button) v
				.findViewById(R.id.homeButtonVer);
		homeBtn.setOnClickListener(this);
		Button menuBtn = (Button) v
				.findViewById(R.id.menuButton);
		menuBtn.setOnClickListener(this);
		ImageButton programUp = (ImageButton) v
				.findViewById(R.id.programUp);
		programUp.setOnClickListener(this);
		ImageButton programDown = (ImageButton) v
				.findViewById(R.id.programDown);
		programDown.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Read once per click; a null address, whether from no bound service or a service without
		// one, makes every key-sending case do nothing.
		String address = mService != null ? mService.getAddress() : null;
		
		// Cases are matched by view id; an id that is not listed falls to default and is ignored.
		switch (v.getId()) {
	
		case R.id.menuButton:
			if(address != null){
				// Sends MENU with both boolean flags false, as every key case below does.
				InputEventSender.sendButton(KeyEvent.KEYCODE_MENU, false, false, address);
			}
			break;
			
		case R.id.threeDBtn:
			// Launched by package name through the service rather than sent as a key.
			String threeDApp = "com.vstar3d.player";
			
			if(mService != null){
				new LaunchAppCommand(mService, threeDApp).launch();
			}
			break;
			
		// Program up and down send the same D-pad codes as the up and down arrows of the circle.
		case R.id.programUp:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_UP, false, false, address);
			}
			break;
			
		case R.id.programDown:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_DOWN, false, false, address);
			}
			break;
			
		case R.id.imageButton4Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_UP, false, false, address);
			}
			break;
			
		case R.id.imageButton6Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_DOWN, false, false, address);
			}
			break;
			
		case R.id.homeButtonVer:
			// Home launches an app by package name rather than sending a home key code.
			String appToStart = "net.handysmart.android.launcher";
			if(mService != null){
				new LaunchAppCommand(mService, appToStart).launch();
			}
			break;
			
		case R.id.circleOkButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_CENTER, false, false, address);
			}
			break;
			
		case R.id.upCircleButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_UP, false, false, address);
			}
			break;
			
		case R.id.circleLeftButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_LEFT, false, false, address);
			}
			break;
			
		case R.id.circleRightButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_RIGHT, false, false, address);
			}
			break;
			
		case R.id.circleBottomButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_DOWN, false, false, address);
			}
			break;
			
		case R.id.backLinearLayout:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_BACK, false, false, address);
			}
			break;
			
		case R.id.speakerButton:
			// Free-form recognition, whose result comes back through onActivityResult with
			// REQUEST_CODE.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Search");
			// Without a matching activity this call throws, and the catch turns the tap into a
			// no-op.
			try {
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// no speech recognizer on this device
			}
			break;
			
		// Mute and play/pause are toggle buttons, but each tap sends the same key whatever their
		// checked state.
		case R.id.toggleButton2Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_MUTE, false, false, address);
			}
			break;
			
		case R.id.imageButton5Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS, false, false, address);
			}
			break;
			
		case R.id.toggleButtonVer:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, false, false, address);
			}
			break;
			
		case R.id.imageButton7Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_NEXT, false, false, address);
			}
			break;
			
		case R.id.imageButton8Ver:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_STOP, false, false, address);
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the speech request is used; cancels and other request codes
		// fall through to the super call.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String searchMode = "search_voice";
			if(mService != null){
				// Uses the first match, which the recognizer ranks highest, as the voice search
				// text.
				new SearchCommand(mService, matches.get(0), searchMode, -1).launch();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// The cast assumes the binder comes from NewService in this process, since the bind in
		// onResume targets that class.
		NewService.NewBinder binder = (NewService.NewBinder) service;
		if (binder != null) {
			mService = binder.getService();
			// Registers this fragment for handler messages until it pauses.
			mService.getActivityHandler().setInHandlerProcessor(this);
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
		// Without BIND_AUTO_CREATE this bind does not start the service, so onServiceConnected
		// runs only once the service is running. The bind is undone in onPause, so each resume
		// makes a fresh connection.
		getActivity().bindService(serviceIntent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mService != null) {
			// no messages for a paused fragment; onServiceConnected sets it again
			mService.getActivityHandler().setInHandlerProcessor(null);
		}
		// Pairs with the bind in onResume; after it no further connection callbacks arrive for
		// this fragment.
		getActivity().unbindService(this);
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what is taken as an ordinal of HandlerExtension.METHODS; a value outside its range
		// throws ArrayIndexOutOfBoundsException.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
		// Messages arriving while the fragment is detached are ignored; only SHOW_AD acts, and it
		// assumes the host is MainActivity.
		if (getActivity() != null) {
			if (method.equals(HandlerExtension.METHODS.SHOW_AD)) {
				((MainActivity) getActivity()).showAd();
			}
		}
	}
}
