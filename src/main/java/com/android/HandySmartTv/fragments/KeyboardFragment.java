/*
 * Mirrors text typed into an on-screen field onto the device reached through NewService, one
 * keystroke at a time. onResume binds the service, shows the soft keyboard and reads the keyboard
 * mode, onServiceConnected stores the service and registers this fragment for handler messages,
 * and onPause hides the keyboard and unbinds. Each text change is compared by length with
 * previousText: a longer text sends the character before the cursor, a shorter one sends a single
 * delete. A key listener sends deletes that leave the text unchanged, and the clear button empties
 * the field.
 */
package com.android.HandySmartTv.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.CustomView.KeyboardTextWithNotClosableKeyboard;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.commands.HandyKeyboardCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.tools.SmartApplication;
import com.dortenia.remotecontrol.util.InputEventSender;

import net.handysmart.android.launcher.R;

//this Fragment is used to send typed text to the connected device
public class KeyboardFragment extends Fragment implements ServiceConnection, InHandlerProcessor
{
    /**
     * Starts empty, so the first typed character is seen as growth and sent.
     */
    private String previousText = "";
    private NewService mService;
    /**
     * Chooses the sending path: true sends HandyKeyboardCommand objects, false sends raw key codes
     * through InputEventSender.
     */
    private boolean isKeyboardOn;
    private KeyboardTextWithNotClosableKeyboard tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.keyboard_layout, container, false);//sets layout as main view of activity

        // the scroll view consumes touches, except for ACTION_UP
        ScrollView sv = (ScrollView) v.findViewById(R.id.scrollText);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean scroll = true;
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        scroll = false;
                        break;
                }
                return scroll;

            }
        });

        tv = (KeyboardTextWithNotClosableKeyboard) v.findViewById(R.id.keyboardTextView);
        // set actions for sending events while typing text
        tv.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String currentText = s.toString();
                // Only a change in length counts, so replacing one selected character with another
                // of the same length sends nothing; nothing is sent while the service is unbound
                // or DISCONNECTED.
                if (currentText.length() != previousText.length() && mService != null && !mService.getSyncedStatus().equals(NewService.State.DISCONNECTED))
                {
                    String address = mService.getAddress();

                    // A longer text sends only one character even when several were inserted at
                    // once.
                    if (currentText.length() >= 1 && currentText.length() > previousText.length())
                    {
                        char[] ch = null;
                        int selectionStart = tv.getSelectionStart();
                        // With the cursor at the end the last character is sent; otherwise the one
                        // just left of the cursor, e.g. typing X into "abc" at index 2 gives
                        // "abXc", cursor 3, substring(2, 3) = "X".
                        if (selectionStart == currentText.length()) {
                            ch = currentText.substring(currentText.length() - 1).toCharArray();
                        } else {
                            ch = currentText.substring(selectionStart - 1, selectionStart).toCharArray();
                        }

                        if (isKeyboardOn) {
                            new HandyKeyboardCommand(mService, ch[0], -1, -1).launch();
                        } else {
                            KeyEvent[] keyEvents = null;
                            // getEvents returns null for characters the virtual keyboard map
                            // cannot produce, and then nothing is sent.
                            KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                            keyEvents = keyCharacterMap.getEvents(ch);
                            if (keyEvents != null) {
                                for (KeyEvent kev : keyEvents) {
                                    // The map yields a down and an up event per key; sending only
                                    // the ACTION_UP codes sends each key once.
                                    if (address != null && kev.getAction() == KeyEvent.ACTION_UP) {
                                        InputEventSender.sendButton(kev.getKeyCode(), false, false, address);
                                    }
                                }
                            }
                        }
                    }

                    // Any shrink sends exactly one delete, e.g. clearing "hello" at once sends one
                    // delete, not five.
                    if (currentText.length() < previousText.length())
                    {
                        if (isKeyboardOn) {
                            new HandyKeyboardCommand(mService, Keyboard.KEYCODE_DELETE, -1, -1).launch();
                        } else {
                            if (address != null)
                            {
                                InputEventSender.sendButton(KeyEvent.KEYCODE_DEL, false, false, address);
                            }
                        }

                    }

                }
                // Recorded also while disconnected, so the next comparison uses the shown text.
                previousText = currentText;

            }

        });

        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false afterwards lets the field still handle the touch itself, such as
                // placing the cursor.
                tv.setTouched(true);
                return false;
            }
        });

        tv.setOnBackButtonListener(new KeyboardTextWithNotClosableKeyboard.IOnBackButtonListener() {

            @Override
            public boolean OnEditTextBackButton() {
                // Returning true consumes the back press, so it leaves this screen by popping the
                // back stack instead of only closing the keyboard.
                ActionBarCustom.changeMouseButton(View.GONE, View.VISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            }
        });


        tv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String address = mService != null ? mService.getAddress() : null;

                // With an empty field or the cursor at position 0, delete changes no text and
                // onTextChanged never fires, so the delete is sent here; checking ACTION_UP sends
                // it once per press.
                if ((tv.getText().toString().length() == 0 || tv.getSelectionEnd() == 0) && keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                    if (isKeyboardOn) {
                        if (mService != null) {
                            new HandyKeyboardCommand(mService, Keyboard.KEYCODE_DELETE, -1, -1).launch();
                        }
                    } else {
                        if (address != null)
                        {
                            InputEventSender.sendButton(KeyEvent.KEYCODE_DEL, false, false, address);
                        }
                    }
                }
                // Returning false lets the field still apply the key normally.
                return false;
            }
        });

        ImageView clearButton = (ImageView) v.findViewById(R.id.clear);//clicking on this button clears the text on tv
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with a shorter text, which sends one delete to the
                // device.
                tv.getText().clear();
            }
        });


        return v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // The cast expects the binder returned by NewService.
        NewService.NewBinder binder = (NewService.NewBinder) service;//gets the service binder
        if (binder != null)
        {
            mService = binder.getService();//get service
            tv.setService(mService);
            // From here on, handler messages for the activity are routed to handleMessage below.
            mService.getActivityHandler().setInHandlerProcessor(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With the service null the text watcher stops sending until the next bind.
        mService = null;//set service to null
    }


    @Override
    public void onResume()
    {
        super.onResume();
        Intent serviceIntent = new Intent(getActivity(), NewService.class);//intent used to get the service
        // Binding on every resume pairs with the unbind in onPause, so the connection exists only
        // while the fragment is visible.
        getActivity().bindService(serviceIntent, KeyboardFragment.this, Context.BIND_ALLOW_OOM_MANAGEMENT);//gets the service

        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);//get Keyboard manager

        mgr.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
        // Read at each resume so a changed keyboard setting applies when the user returns.
        isKeyboardOn = SmartApplication.getInstance().isKeyboardOn();

    }

    @Override
    public void onPause ()
    {
        super.onPause();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv.getApplicationWindowToken(), 0);
        getActivity().unbindService(this);
    }

    @Override
    public void handleMessage(Message msg) {

        // msg.what is taken as an ordinal of METHODS; getActivity is checked because messages can
        // arrive after the fragment is detached, and only SHOW_AD is acted on.
        HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
        if (getActivity() != null)
        {
            if (method.equals(HandlerExtension.METHODS.SHOW_AD))
            {
                ((MainActivity)getActivity()).showAd();
            }
        }
    }

}
