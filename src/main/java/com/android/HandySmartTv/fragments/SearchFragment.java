/*
 * Lets the user type a search phrase and sends it in one of two ways: to the TV through the bound
 * NewService as an OpenSearchCommand, or, in server mode, to the device's web search. The fragment
 * binds to NewService in onResume and unbinds in onPause. onServiceConnected stores the service
 * and registers this fragment as the handler's processor, so search and back commands go out only
 * while mService is non-null. After a remote search it hides the mouse action-bar button and
 * brings forward a mouse fragment chosen by screen orientation. Of the incoming handler messages,
 * only SHOW_AD has an effect.
 */
package com.android.HandySmartTv.fragments;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.CustomView.EditTextWithNotClosableKeyboard;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.commands.OpenSearchCommand;
import com.android.HandySmartTv.commands.SendBackButtonCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class SearchFragment extends Fragment implements ServiceConnection, InHandlerProcessor {

    private NewService mService;
    private EditTextWithNotClosableKeyboard tv;
    private String searchMode;
    /**
     * Fragment tags looked up after a search: "mouse" in portrait and "mouseRemote" otherwise. The
     * same string is also used as the back-stack entry name to pop to.
     */
    private String mouseRemote = "mouseRemote";
    private String mouse = "mouse";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_layout, container, false);

        ScrollView sv = (ScrollView) v.findViewById(R.id.searchScrollText);
        // Returning true consumes the event before the ScrollView's own onTouchEvent runs. Only
        // ACTION_UP returns false and reaches the view.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean scroll = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scroll = false;
                        break;
                }
                return scroll;
            }
        });

        tv = (EditTextWithNotClosableKeyboard) v.findViewById(R.id.searchTextView);
        tv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the DOWN event is acted on, so one press sends one search, not two.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    // Client mode: send the phrase to the TV, then switch the screen to a mouse
                    // fragment.
                    if (!SmartApplication.getInstance().isServerMode()) {
                        searchMode = "search_text";
                        // Only the phrase reaches the service; search ignores mode and position,
                        // and sends nothing while mService is null.
                        search(tv.getText().toString(), searchMode, -1);
                        String tag = null;
                        Configuration config = SmartApplication.getInstance().getResources()
                                .getConfiguration();
                        int fragmentNumber = 0;
                        // Portrait picks tag "mouse" with fragment number 2; landscape, or any
                        // other orientation, picks "mouseRemote" with 1.
                        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            tag = mouse;
                            fragmentNumber = 2;
                        } else {
                            tag = mouseRemote;
                            fragmentNumber = 1;
                        }
                        ActionBarCustom.changeMouseButton(View.GONE, 0);
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        // Both orientation branches assign tag, so this check always passes.
                        if (tag != null) {
                            Fragment mouseTv = fm.findFragmentByTag(tag);
                            // With no fragment under the tag, MainActivity creates one by number.
                            // If one exists but is hidden, the back stack is popped down to the
                            // entry named by the tag; flag 0 keeps that entry.
                            if (mouseTv == null) {
                                ((MainActivity) getActivity()).setFragment(fragmentNumber);
                            } else if (mouseTv != null && !mouseTv.isVisible()) {
                                fm.popBackStack(tag, 0);
                            }
                        }
                    } else {
                        // Server mode: any activity that handles ACTION_WEB_SEARCH receives the
                        // query. FLAG_ACTIVITY_NEW_TASK is required because the start comes from
                        // the application context, not an activity.
                        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                        intent.putExtra(SearchManager.QUERY, tv.getText().toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SmartApplication.getInstance().startActivity(intent);
                    }
                    // Only the DOWN event of Enter or Search reports handled. Its UP event and all
                    // other keys fall through to default handling.
                    handled = true;
                }
                return handled;
            }
        });

        tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The edit text reports the Back key here. In client mode with a bound service, a back
        // command goes to the TV first. The screen then pops to the back-stack name MainActivity
        // keeps in returnFragment, and returning true stops the default Back handling.
        tv.setOnBackButtonListener(new EditTextWithNotClosableKeyboard.IOnBackButtonListener() {
            @Override
            public boolean OnEditTextBackButton() {
                if (!SmartApplication.getInstance().isServerMode() && mService != null) {
                    new SendBackButtonCommand(mService).launch();
                }
                getActivity().getSupportFragmentManager().popBackStack(((MainActivity) getActivity()).returnFragment, 0);
                return true;
            }
        });
        ImageView clearButton = (ImageView) v.findViewById(R.id.clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the Editable in place, so the view keeps its listeners and cursor.
                tv.getText().clear();
            }
        });
        return v;
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is NewService's own local binder; any other binder type
        // throws ClassCastException.
        NewService.NewBinder binder = (NewService.NewBinder) service;
        if (binder != null) {
            mService = binder.getService();
            // Routes messages from the service's activity handler to handleMessage on this
            // fragment.
            mService.getActivityHandler().setInHandlerProcessor(this);
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        // Clearing the reference makes search and the back listener stop sending commands.
        mService = null;
    }

    public void onResume() {
        super.onResume();
        Intent serviceIntent = new Intent(getActivity(), NewService.class);
        // Binding in onResume is paired with unbinding in
        // onPause, so every resume must be matched by a pause.
        getActivity().bindService(serviceIntent, this, Context.BIND_ALLOW_OOM_MANAGEMENT);

        InputMethodManager mgr = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        mgr.showSoftInput(tv, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden while the view's window token is still valid, before the service
        // is released.
        imm.hideSoftInputFromWindow(tv.getApplicationWindowToken(), 0);
        getActivity().unbindService(this);
    }

    private void search(String searchPhrase, String mode, int position) {
        if (mService != null) {
            new OpenSearchCommand(mService, searchPhrase).launch();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is used as an ordinal of METHODS, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        HandlerExtension.METHODS method = HandlerExtension.METHODS.values()[msg.what];
        // A detached fragment has no activity to act on, so the message is dropped.
        if (getActivity() == null) {
            return;
        }
        if (method.equals(HandlerExtension.METHODS.SHOW_AD)) {
            ((MainActivity) getActivity()).showAd();
        }
    }
}
