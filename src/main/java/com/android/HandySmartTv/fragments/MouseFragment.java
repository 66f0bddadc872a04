/*
 * Turns touches on a pad area into remote pointer, scroll and swipe input, sent through
 * InputEventSender to the address that the bound NewService reports. onTouch routes each event:
 * the scroll button always scrolls vertically; on the pad, one finger moves the pointer and two
 * fingers scroll, unless swipe mode is on, in which case every event is forwarded raw. The
 * GestureDetector sees each event first, and its onScroll sets verticalScroll, which the scroll
 * code then reads. The service is bound in onResume and unbound in onPause. Until it connects,
 * getAddress returns null and every send is skipped.
 */
package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.dortenia.remotecontrol.util.InputEventSender;

import java.util.Calendar;

import net.handysmart.android.launcher.R;

public class MouseFragment extends Fragment implements ServiceConnection, View.OnTouchListener, View.OnClickListener, InHandlerProcessor {

    private FrameLayout touchArea;
    private ImageButton scrollBtn;
    private ImageButton switchMouseBtn;
    private ImageButton switchMouseBtn1;
    private ImageButton leftButton;
    private View v;
    private GestureDetector gestureDetector;

    private float previousPositionX = 0f;
    private float previousPositionY = 0f;

    /**
     * False means pointer mode with one- and two-finger handling; true means swipe mode, and the
     * flag is passed through to sendMotion.
     */
    private boolean mouseOrSwipe = false;
    /**
     * Last coordinate on the current scroll axis; each move's delta is measured from it.
     */
    private float lastScrollPosition;
    /**
     * Axis on which lastScrollPosition was taken, so an axis change can re-anchor.
     */
    private boolean lastScrollVertical = true;
    /**
     * Delta from the most recent move; DOWN and UP send whatever value it holds.
     */
    private float scrollDelta = 0f;
    private boolean verticalScroll = true;
    /**
     * Set once a second finger lands and cleared only by a single-finger ACTION_UP.
     */
    private boolean scrolling = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.mouse_layout, container, false);

        touchArea = (FrameLayout) v.findViewById(R.id.touchArea);
        touchArea.setOnTouchListener(this);

        leftButton = (ImageButton) v.findViewById(R.id.leftMouseBtnVert);
        leftButton.setOnClickListener(this);
        switchMouseBtn = (ImageButton) v.findViewById(R.id.rightMouseBtnVert);
        switchMouseBtn.setOnClickListener(this);
        switchMouseBtn1 = (ImageButton) v.findViewById(R.id.rightMouseBtnVert1);
        switchMouseBtn1.setOnClickListener(this);
        scrollBtn = (ImageButton) v.findViewById(R.id.scrollBtnVert);
        scrollBtn.setOnTouchListener(this);
        gestureDetector = new GestureDetector(getActivity(),new FingerGestureDetector());

        return v;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector runs before the switch, so onScroll can update verticalScroll before this
        // same event's scroll handling reads it.
        gestureDetector.onTouchEvent(event);
        boolean touchResult = true;
        switch (v.getId()) {
            case R.id.scrollBtnVert:
                // The scroll button overrides any horizontal axis the detector just chose.
                verticalScroll = true;
                invokeScrollMouse(event);
                break;
            case R.id.touchArea:
                if(!mouseOrSwipe) {
                    if (event.getPointerCount()<2){
                        // After a two-finger scroll, the remaining finger's events are ignored
                        // until it lifts, so the pointer does not jump to where that finger rests.
                        if(!scrolling)
                            invokeSimpleMouse(event);
                        else
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                scrolling=false;
                            }
                    }else{
                        scrolling = true;
                        // invokeScrollMouse ignores POINTER_DOWN, so a synthetic ACTION_DOWN at
                        // the first pointer is what anchors lastScrollPosition.
                        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
                            MotionEvent down_event = MotionEvent.obtain(Calendar.getInstance().getTimeInMillis(),
                                    Calendar.getInstance().getTimeInMillis(), MotionEvent.ACTION_DOWN, event.getX(0), event.getY(0), 0);
                            invokeScrollMouse(down_event);
                            down_event.recycle();
                        }else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2){
                            MotionEvent up_event = MotionEvent.obtain(Calendar.getInstance().getTimeInMillis(),
                                    Calendar.getInstance().getTimeInMillis(), MotionEvent.ACTION_UP, event.getX(0), event.getY(0), 0);
                            invokeScrollMouse(up_event);
                            up_event.recycle();
                        }else
                            invokeScrollMouse(event);
                    }
                }
                else {
                    invokeSwipeMouse(event);
                }
                break;
            default:
                // Touches on any other view are reported as not consumed.
                touchResult = false;
                break;

        }

        return touchResult;

    }

    /**
     * Turns a gesture into per-event axis deltas. For example, with the anchor at Y 300 and a move
     * to Y 312, the delta is 12 and the anchor becomes 312.
     */
    private void invokeScrollMouse(MotionEvent event) {
        // The masked action is forwarded unchanged, so the receiver sees DOWN, MOVE or UP.
        int action = event.getActionMasked();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (verticalScroll) {
                    lastScrollPosition = event.getY();
                } else {
                    lastScrollPosition = event.getX();
                }
                lastScrollVertical = verticalScroll;
                sendTwoFingerMove(action, scrollDelta);
                break;
            case MotionEvent.ACTION_MOVE:
                // An axis switched mid-gesture starts again from this event on the new axis.
                if (lastScrollVertical != verticalScroll) {
                    lastScrollPosition = verticalScroll ? event.getY() : event.getX();
                    lastScrollVertical = verticalScroll;
                }
                if (verticalScroll) {
                    scrollDelta = event.getY() - lastScrollPosition;
                    lastScrollPosition = event.getY();
                } else {
                    scrollDelta = event.getX() - lastScrollPosition;
                    lastScrollPosition = event.getX();
                }
                sendTwoFingerMove(action, scrollDelta);
                break;
            case MotionEvent.ACTION_UP:
                sendTwoFingerMove(action, scrollDelta);
                break;
            default:
                break;
        }
    }

    /**
     * Axis 0 is vertical and scaled by the pad height; axis 1 is horizontal and scaled by the
     * width. Nothing is sent without an address.
     */
    private void sendTwoFingerMove(int action, float delta) {
        String address = getAddress();
        if (address != null) {
            if (verticalScroll) {
                InputEventSender.forwardAxis(0,touchArea.getHeight(), delta, action, address);
            }
            else{
                InputEventSender.forwardAxis(1,touchArea.getWidth(), delta, action, address);
            }
        }
    }

    /**
     * Only reached with fewer than two pointers, so the unmasked action equals the masked one
     * here.
     */
    private void invokeSimpleMouse(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch hides the hand hint image.
                hideHandImage();
                sendOneFingerMove(event);
                break;
            case MotionEvent.ACTION_MOVE:

                sendOneFingerMove(event);
                break;
            case MotionEvent.ACTION_UP:
                sendOneFingerMove(event);
                break;
        }
    }

    private void sendOneFingerMove(MotionEvent event) {
        String address = getAddress();
        if (address != null) {
            // Only called in pointer mode, so mouseOrSwipe is false here.
            InputEventSender.sendMotion(event, mouseOrSwipe, touchArea.getWidth(), touchArea.getHeight(), address);
        }
    }

    /**
     * In swipe mode every event, multi-finger ones included, is forwarded with the swipe flag set.
     */
    private void invokeSwipeMouse(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideHandImage();
                break;
        }
        String address = getAddress();
        if (address != null) {
            InputEventSender.sendMotion(event, mouseOrSwipe, touchArea.getWidth(), touchArea.getHeight(), address);
        }
    }

    private String getAddress() {
        // The service may not be bound yet (or already disconnected)
        if (mService == null) {
            return null;
        }
        return mService.getAddress();
    }

    @Override
    public void onClick(View v) {
        // Fetched once per click, but only the left button needs it.
        String address = getAddress();

        switch (v.getId()) {
            case R.id.rightMouseBtnVert:
                // The two toggle buttons swap visibility, so only the one that leads to the other
                // mode is shown.
                mouseOrSwipe = true;
                switchMouseBtn.setVisibility(View.GONE);
                switchMouseBtn1.setVisibility(View.VISIBLE);
                break;
            case R.id.rightMouseBtnVert1:
                mouseOrSwipe = false;
                switchMouseBtn1.setVisibility(View.GONE);
                switchMouseBtn.setVisibility(View.VISIBLE);
                break;
            case R.id.leftMouseBtnVert:
                if (address != null) {
                    // A DOWN, a MOVE and an UP with identical times and coordinates form a single
                    // click, sent with the swipe flag off.
                    long downTime = Calendar.getInstance().getTimeInMillis();
                    long eventTime = Calendar.getInstance().getTimeInMillis();
                    MotionEvent event_down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, this.previousPositionX, this.previousPositionY, 0);
                    MotionEvent event_move = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, this.previousPositionX, this.previousPositionY, 0);
                    MotionEvent event_up = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, this.previousPositionX, this.previousPositionY, 0);

                    InputEventSender.sendMotion(event_down, false, touchArea.getWidth(), touchArea.getHeight(), address);
                    InputEventSender.sendMotion(event_move, false, touchArea.getWidth(), touchArea.getHeight(), address);
                    InputEventSender.sendMotion(event_up, false, touchArea.getWidth(), touchArea.getHeight(), address);
                }
                break;

            default:
                break;
        }
    }

    private void hideHandImage() {
        // The view is looked up on each call, not cached.
        ImageView handImage = ((ImageView) v.findViewById(R.id.handImage));
        handImage.setVisibility(View.GONE);
    }

    /**
     * Null before the connection and after a disconnect; getAddress checks this.
     */
    private NewService mService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Registers this fragment to receive the service's handler messages.
        NewService.NewBinder binder = (NewService.NewBinder) service;
        if (binder != null) {
            this.mService = binder.getService();
            mService.getActivityHandler().setInHandlerProcessor(this);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent(getActivity(), NewService.class);
        // Binding on every resume pairs with the unbind in onPause.
        getActivity().bindService(serviceIntent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unbindService(this);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is used as an index into METHODS.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
        // getActivity is null while the fragment is detached, and only SHOW_AD is acted on.
        if(getActivity() != null && method.equals(HandlerExtension.METHODS.SHOW_AD)) {
            ((MainActivity) getActivity()).showAd();
        }
    }

    /**
     * Only classifies the gesture's axis and sends nothing itself.
     */
    private class FingerGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The larger distance decides the axis, and a tie counts as vertical. For example,
            // distanceX -8 and distanceY 3 give a horizontal scroll.
            if(Math.abs(distanceX)>Math.abs(distanceY))
                verticalScroll = false;
            else
                verticalScroll = true;
            return true;
        }
    }
}
