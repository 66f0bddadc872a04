/*
 * Turns the screen into a remote mouse and TV remote. Touches on the touch zone become pointer,
 * swipe or two-finger scroll motions, and button taps become key codes, all forwarded through
 * InputEventSender to the address reported by a bound NewService. The fragment binds in onResume
 * and unbinds in onPause, and every key or motion send first checks getAddress(), so input is
 * silently dropped while no service is connected. A loader fills a horizontal list whose item tags
 * are package names started through LaunchAppCommand. A GestureDetector sees every touch only to
 * choose the scroll axis, and invokeScrollMouse reads that choice.
 */
package com.android.HandySmartTv.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.CustomView.HorizontalListView;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.adapters.RemoteControlCursorAdapter;
import com.android.HandySmartTv.commands.LaunchAppCommand;
import com.android.HandySmartTv.commands.SearchCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.loaders.LeftPanelLoader;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.util.ArrayList;
import java.util.Calendar;

import net.handysmart.android.launcher.R;

/**
 * Serves as its own listener for touches, clicks, loader results, the service connection and
 * handler messages, so the fields below carry gesture state across all of these callbacks.
 */
public class MouseAndRcontrolFragment extends Fragment implements
		ServiceConnection, View.OnTouchListener, View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, InHandlerProcessor {

	private View v;
	private NewService mService;
	private GestureDetector gestureDetector;
	private ImageButton switchMouseBtn, switchMouseBtn1;
	private RelativeLayout touchArea;
	/**
	 * Coordinates of the synthetic click sent by the left mouse button; only ever assigned here.
	 */
	private float previousPositionX = 0;
	private float previousPositionY = 0;
	/**
	 * False means the touch zone drives the pointer and uses two fingers to scroll; true sends
	 * every touch-zone event to invokeSwipeMouse. The value is also passed to sendMotion as its
	 * mode flag, and the two switch buttons toggle it.
	 */
	private boolean mouseOrSwipe = false;
	/**
	 * Offset along the scroll axis between the last two MOVE events; DOWN and UP resend whatever
	 * value it holds.
	 */
	private float scrollDelta = 0;
	/**
	 * Chosen by FingerGestureDetector from the dominant drag direction, and forced to true by the
	 * scroll button.
	 */
	private boolean verticalScroll = true;
	/**
	 * Last coordinate seen on the scroll axis; scrollAnchorVertical records which axis that
	 * coordinate belongs to.
	 */
	private float scrollAnchor;
	private boolean scrollAnchorVertical = true;
	private static final int REQUEST_CODE = 1234;
	private RemoteControlCursorAdapter mainCursorAdapter;
	private HorizontalListView listview;
	/**
	 * Set as soon as a second pointer appears and cleared only on a single-pointer UP, so a finger
	 * left behind after a two-finger scroll does not move the pointer.
	 */
	private boolean scrolling = false;
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The fragment only uses loader id 0; its cursor feeds the app list.
		return new LeftPanelLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		// The adapter is built on the first result and then reused with the cursor swapped;
		// onCreateView resets it to null so each new view gets its own adapter.
		if (mainCursorAdapter == null) {
			mainCursorAdapter = new RemoteControlCursorAdapter(getActivity(), result);
		} else {
			mainCursorAdapter.changeCursor(result);
		}
		listview.setAdapter(mainCursorAdapter);
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Drops the adapter's reference to the cursor when the loader is reset.
		mainCursorAdapter.changeCursor(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.mouse_and_rcontrol_activity, container, false);
		getLoaderManager().destroyLoader(0);
		// Clearing the adapter forces onLoadFinished to attach a new one to the list inflated just
		// above.
		mainCursorAdapter = null;		
		listview  = (HorizontalListView)v.findViewById(R.id.listview);
		// forceLoad starts the query at once rather than waiting for a content change.
		getActivity().getSupportLoaderManager().initLoader(0, null, this).forceLoad();
		touchArea = (RelativeLayout)v.findViewById(R.id.touchZone);
		// The touch zone and the scroll button share onTouch; every other control goes through
		// onClick.
		touchArea.setOnTouchListener(this);
		ImageButton pUp = (ImageButton)v.findViewById(R.id.programUp);
		pUp.setOnClickListener(this);
		ImageButton pDown = (ImageButton)v.findViewById(R.id.programDown);
		pDown.setOnClickListener(this);
		ImageButton leftButton = (ImageButton)v.findViewById(R.id.leftMouseBtnHor);
		leftButton.setOnClickListener(this);
		switchMouseBtn = (ImageButton)v.findViewById(R.id.rightMouseBtnHor);
		switchMouseBtn.setOnClickListener(this);
		switchMouseBtn1 = (ImageButton)v.findViewById(R.id.rightMouseBtnHor1);
		switchMouseBtn1.setOnClickListener(this);
		ImageButton scrollBut = (ImageButton)v.findViewById(R.id.scrollBtnHor);
		scrollBut.setOnTouchListener(this);
		ImageButton left = (ImageButton)v.findViewById(R.id.circleLeftButtonHor);
		left.setOnClickListener(this);
		ImageButton right = (ImageButton)v.findViewById(R.id.circleRightButtonHor);
		right.setOnClickListener(this);
		ImageButton down = (ImageButton)v.findViewById(R.id.circleBottomButtonHor);
		down.setOnClickListener(this);
		ImageButton up = (ImageButton)v.findViewById(R.id.upCircleButtonHor);
		up.setOnClickListener(this);
		ImageButton ok = (ImageButton)v.findViewById(R.id.circleOkButtonHor);
		ok.setOnClickListener(this);
		ToggleButton playPause = (ToggleButton)v.findViewById(R.id.toggleButtonHor);
		playPause.setOnClickListener(this);
		ImageButton fwd = (ImageButton)v.findViewById(R.id.imageButton7Hor);
		fwd.setOnClickListener(this);
		ImageButton bwd = (ImageButton)v.findViewById(R.id.imageButton5Hor);
		bwd.setOnClickListener(this);
		ImageButton stop = (ImageButton)v.findViewById(R.id.imageButton8Hor);
		stop.setOnClickListener(this);
		ToggleButton mute = (ToggleButton)v.findViewById(R.id.toggleButton2Hor);
		mute.setOnClickListener(this);
		ImageButton volUp = (ImageButton)v.findViewById(R.id.imageButton4Hor);
		volUp.setOnClickListener(this);
		ImageButton volDown = (ImageButton)v.findViewById(R.id.imageButton6Hor);
		volDown.setOnClickListener(this);
		ImageButton keyboardBtn = (ImageButton)v.findViewById(R.id.keyboardBtn);
		keyboardBtn.setOnClickListener(this);
		ImageButton speak = (ImageButton)v.findViewById(R.id.speekSearchBtn);
		speak.setOnClickListener(this);
		Button home = (Button)v.findViewById(R.id.homeButtonHor);
		home.setOnClickListener(this);
		Button menu = (Button)v.findViewById(R.id.menuButton);
		menu.setOnClickListener(this);
		ImageButton threeDBtn = (ImageButton)v.findViewById(R.id.threeDBtn);
		threeDBtn.setOnClickListener(this);
		gestureDetector= new GestureDetector(getActivity(), new FingerGestureDetector());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item view's tag holds the package name to launch; clicks while the service
				// is unbound do nothing.
				String appToStart = arg1.getTag().toString();
				if(mService != null){
					new LaunchAppCommand(mService, appToStart).launch();	
				}
			}
		});
		return v;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees every event first, so verticalScroll is already updated for this event
		// before any scroll delta is computed.
		gestureDetector.onTouchEvent(event);
		switch (v.getId()) {
		case R.id.touchZone:
			// Pointer mode: one finger moves the pointer and a second finger turns the gesture
			// into a scroll.
			if (!mouseOrSwipe) {
				
				if (event.getPointerCount() < 2) {
					if (!scrolling) {
						invokeSimpleMouse(event);
					}
					else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
						// Ends scroll suppression when the last finger lifts.
						scrolling = false;
					}
				} else {
					scrolling = true;
					if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
						// A second finger landing starts a scroll: a synthetic DOWN at the first
						// pointer's position sets the scroll anchor. The event comes from the
						// pool, so it is recycled after use.
						MotionEvent down_event = MotionEvent.obtain(Calendar
								.getInstance().getTimeInMillis(), Calendar
								.getInstance().getTimeInMillis(),
								MotionEvent.ACTION_DOWN, event.getX(0),
								event.getY(0), 0);
						invokeScrollMouse(down_event);
						down_event.recycle();
						break;
					}
					// Going from two pointers to one ends the scroll with a synthetic UP. A third
					// finger lifting does not match here and falls through to invokeScrollMouse,
					// which has no case for POINTER_UP and sends nothing.
					if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
							&& event.getPointerCount() == 2) {
						MotionEvent up_event = MotionEvent.obtain(
								Calendar.getInstance().getTimeInMillis(),
								Calendar.getInstance().getTimeInMillis(),
								MotionEvent.ACTION_UP, event.getX(0),
								event.getY(0), 0);
						invokeScrollMouse(up_event);
						up_event.recycle();
						break;
					}
					// Remaining multi-touch events, mainly MOVE, scroll using the first pointer's
					// coordinates.
					invokeScrollMouse(event);

				}
			} else {
				invokeSwipeMouse(event);
			}
			break;
		case R.id.scrollBtnHor:
			// The scroll button always scrolls vertically, whatever the detector chose.
			verticalScroll = true;
			invokeScrollMouse(event);
			break;
		default:
			// Returning false lets other views handle their own touches.
			return false;
		}
		return true;
	}

	/**
	 * Vertical example: DOWN at y=300 sets the anchor to 300; MOVE at y=280 gives delta -20 and
	 * the anchor becomes 280; MOVE at y=250 gives -30; UP then resends -30. Any other action is
	 * ignored.
	 */
	private void invokeScrollMouse(MotionEvent event) {
		int action = event.getActionMasked();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if(verticalScroll){
				scrollAnchor = event.getY();
			}else{
				scrollAnchor = event.getX();
			}
			scrollAnchorVertical = verticalScroll;
			sendTwoFingerMove(action, scrollDelta);
			break;
		case MotionEvent.ACTION_MOVE:
			// An axis switched mid-gesture starts again from this event on the new axis.
			if (scrollAnchorVertical != verticalScroll) {
				scrollAnchor = verticalScroll ? event.getY() : event.getX();
				scrollAnchorVertical = verticalScroll;
			}
			if(verticalScroll){
				scrollDelta = event.getY() - scrollAnchor;
				scrollAnchor = event.getY();
			}else{
				scrollDelta = event.getX() - scrollAnchor;
				scrollAnchor = event.getX();
			}
			sendTwoFingerMove(action, scrollDelta);
			break;
		case MotionEvent.ACTION_UP:
			sendTwoFingerMove(action, scrollDelta);
		}
	}

	// first argument: 0 for vertical scrolling, 1 for horizontal
	private void sendTwoFingerMove(int action, float scrollDelta) {
		// The extent sent is the touch zone's height for vertical scrolls and its width for
		// horizontal ones. The axis is read from verticalScroll at send time.
		String address = getAddress();
		if(address != null){
			if(verticalScroll){
				InputEventSender.forwardAxis(0, touchArea.getHeight(), scrollDelta, action, address);
			}else{
				InputEventSender.forwardAxis(1, touchArea.getWidth(), scrollDelta, action, address);
			}
		}
	}

	private void invokeSimpleMouse(MotionEvent event) {
		// Only DOWN, MOVE and UP are forwarded; other actions such as CANCEL are dropped.
		// getAction() equals the masked action here because the caller only passes single-pointer
		// events.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first touch hides the hand hint image.
			hideHandImage();
			sendOneFingerMove(event);
			break;
		case MotionEvent.ACTION_UP:
			sendOneFingerMove(event);
			break;
		case MotionEvent.ACTION_MOVE:
			sendOneFingerMove(event);
			break;

		}
	}

	private void sendOneFingerMove(MotionEvent event) {
		String address = getAddress();
		if(address != null){
			InputEventSender.sendMotion(event, mouseOrSwipe, touchArea.getWidth(), touchArea.getHeight(), address);
		}
	
	}

	private void invokeSwipeMouse(MotionEvent event) {
		// Only DOWN has extra handling; every action, including CANCEL, is forwarded unchanged
		// below.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideHandImage();
		}
		String address = getAddress();
		if(address != null){
			InputEventSender.sendMotion(event, mouseOrSwipe, touchArea.getWidth(), touchArea.getHeight(), address);
		}
	}

	private String getAddress(){
		// Null whenever no service is bound, which is the signal every send path checks.
		return mService != null ? mService.getAddress() : null;
	}
	
	@Override
	public void onClick(View v) {
		// The address is read once per click and shared by all branches below.
		String address = getAddress();
				switch (v.getId()) {
		case R.id.menuButton:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MENU, false, false, address);
			}
			break;
		case R.id.homeButtonHor:{
			// Home launches a fixed package through the service instead of sending a home key
			// code.
			String appToStart = "net.handysmart.android.launcher";
			if(mService != null){
				new LaunchAppCommand(mService, appToStart).launch();
			}
			break;
		}
		case R.id.circleOkButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_CENTER, false, false, address);
			}
			break;
		case R.id.upCircleButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_UP, false, false, address);
			}
			break;
		case R.id.circleLeftButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_LEFT, false, false, address);
			}
			break;
		case R.id.circleRightButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_RIGHT, false, false, address);
			}
			break;
		case R.id.circleBottomButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_DPAD_DOWN, false, false, address);
			}
			break;
		case R.id.toggleButton2Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_MUTE, false, false, address);
			}
			break;
		case R.id.imageButton5Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS, false, false, address);
			}
			break;
		case R.id.toggleButtonHor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, false, false, address);
			}
			break;
		case R.id.imageButton7Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_NEXT, false, false, address);
			}
			break;
		case R.id.imageButton8Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_MEDIA_STOP, false, false, address);
			}
			break;
		case R.id.speekSearchBtn:{
			// Free-form speech recognition; the result comes back in onActivityResult under
			// REQUEST_CODE. On devices without a recognizer the tap is ignored.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Search");
			try {
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// no speech recognizer on this device
			}
			break;
		}
		case R.id.keyboardBtn:{
		    String tag = "keyboard";
		    // Index 5 is the value MainActivity.setFragment receives to show the keyboard
		    // fragment.
		    int fragmentNumber = 5;
			MainActivity mainActivity = (MainActivity) getActivity();
			FragmentManager fm = mainActivity.getSupportFragmentManager();
			ActionBarCustom.changeMouseButton(View.VISIBLE, View.GONE);
			Fragment fragment = fm.findFragmentByTag(tag);
			// If no keyboard fragment has been added yet, MainActivity creates it. If it exists
			// but is hidden, the back stack is popped back to its tag; flag 0 keeps that entry
			// itself.
			if(fragment == null){
				mainActivity.setFragment(fragmentNumber);
			} else if(fragment != null && !fragment.isVisible()){
				fm.popBackStack(tag, 0);
			}
			break;
		}
		case R.id.threeDBtn:{
			// The 3D button launches a fixed package through the service.
			String threeDApp = "com.vstar3d.player";
			if(mService != null){
				new LaunchAppCommand(mService, threeDApp).launch();
			}
			break;
		}
		case R.id.rightMouseBtnHor:
			// The two switch buttons swap visibility, so only one is shown at a time and the
			// visible one gives the mode that a tap will select.
			mouseOrSwipe = true;
			switchMouseBtn.setVisibility(View.GONE);
			switchMouseBtn1.setVisibility(View.VISIBLE);
			break;
		case R.id.rightMouseBtnHor1:
			mouseOrSwipe = false;
			switchMouseBtn1.setVisibility(View.GONE);
			switchMouseBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.leftMouseBtnHor:
			if(address != null){
				// A left click is sent as DOWN, MOVE and UP at the same point and timestamp in
				// pointer mode.
				long downTime = Calendar.getInstance().getTimeInMillis();
				long eventTime = Calendar.getInstance().getTimeInMillis();
				MotionEvent event_down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, previousPositionX, previousPositionY, 0);
				MotionEvent event_move = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, previousPositionX, previousPositionY, 0);
				MotionEvent event_up = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, previousPositionX, previousPositionY, 0);
				InputEventSender.sendMotion(event_down, false, touchArea.getWidth(), touchArea.getHeight(), address);
				InputEventSender.sendMotion(event_move, false, touchArea.getWidth(), touchArea.getHeight(), address);
				InputEventSender.sendMotion(event_up, false, touchArea.getWidth(), touchArea.getHeight(), address);
			}
			break;
		case R.id.imageButton4Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_UP, false, false, address);
			}
			break;
		case R.id.imageButton6Hor:
			if(address != null){
				InputEventSender.sendButton(KeyEvent.KEYCODE_VOLUME_DOWN, false, false, address);
			}
			break;
		// The channel buttons reuse the same d-pad up and down codes as the circle.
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
		}

	}
	
	/**
	 * Overrides only onScroll, so its only job is to update verticalScroll for onTouch.
	 */
	private class FingerGestureDetector extends GestureDetector.SimpleOnGestureListener {
		   
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			float absDistanceX = Math.abs(distanceX);
			float absDistanceY = Math.abs(distanceY);
			// The larger absolute distance wins and a tie counts as vertical. For example,
			// distanceX=-5 and distanceY=3 gives horizontal.
			if(absDistanceX > absDistanceY){
				verticalScroll = false;
			}else{
				verticalScroll = true;
			}
			// Returning true marks the scroll as consumed.
			return true;
		}
	}
	
	private void hideHandImage(){
		// The hint image is looked up in the fragment's root view on each call.
		ImageView hand = (ImageView)v.findViewById(R.id.handImage);
		hand.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for this fragment's own request code is handled; every result
		// is still passed on to super.
		if(requestCode ==  REQUEST_CODE && resultCode == Activity.RESULT_OK){
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String option = "search_voice";
			if(mService != null){
				// The first match is used as the query, tagged with the "search_voice" option.
				new SearchCommand(mService, matches.get(0), option	, -1).launch();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast to the service's own binder class, which gives direct access to the
		// NewService instance.
		NewService.NewBinder binder = (NewService.NewBinder) service;
		if(binder!= null){
			mService  = binder.getService();
			// Registering this fragment makes the service's activity handler deliver messages to
			// handleMessage.
			mService.getActivityHandler().setInHandlerProcessor(this);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Clearing the service makes getAddress() return null, which stops all sends.
		mService = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		final Intent intent = new Intent(getActivity(), NewService.class);
		// Each bind here is paired with the unbind in onPause, so the fragment holds the
		// connection only while it is resumed.
		getActivity().bindService(intent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unbindService(this);
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.what is taken as an index into HandlerExtension.METHODS. Only SHOW_AD is acted on,
		// and only while the fragment is attached to an activity.
		HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
		if(getActivity() != null && method.equals(HandlerExtension.METHODS.SHOW_AD)){
			((MainActivity)getActivity()).showAd();
		}
	}
}
