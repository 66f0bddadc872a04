/*
 * Builds the custom action bar for either the main activity or the browser activity and routes its
 * button clicks. A constructor flag picks the host, and the context is cast to that activity. The
 * constructor loads the layout, finds the buttons, applies the black theme and the visibility for
 * each mode, and attaches one of two click listeners. It also registers a local broadcast receiver
 * that fills the search line. Both listeners read and change the connection state of the
 * NewService passed to setService, then show a fragment by tag, creating it through the host's
 * setFragment(num) when the manager has none. mouseButton and kbdButton are static, so
 * changeMouseButton acts on the most recently built bar.
 */
package com.android.HandySmartTv.CustomView;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.activities.PrefActivity;
import com.android.HandySmartTv.commands.LaunchAppCommand;
import com.android.HandySmartTv.commands.OpenBrowserCommand;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;
import com.android.HandySmartTv.webbrowser.BrowserActivity;
import com.android.HandySmartTv.webbrowser.MainActivityBrowser;

import net.handysmart.android.launcher.R;

/**
 * Also acts as the long-click listener of the state button and the focus listener of the search
 * and extra buttons.
 */
public class ActionBarCustom implements View.OnLongClickListener, View.OnFocusChangeListener, Constants {

    //* menu object *//
    private ActionBar actionBar;
    private AutoCompleteTextView searchLine;
    private ImageButton searchButton;
    private ImageButton stateButton;
    /**
     * Static so changeMouseButton works without an instance; each new bar overwrites it, so such
     * calls reach only the latest bar's views.
     */
    public static ImageButton mouseButton;
    private ImageButton rControlButton;
    private ImageButton extraButton;
    private ImageButton homeButton;
    public static ImageButton kbdButton;
    /**
     * The search line receiver of the most recently built bar; a new bar unregisters it.
     */
    private static BroadcastReceiver searchLineReceiver;
    private RelativeLayout stateButtonBlock;
    private FrameLayout mixer;
    private MainActivity mainActivity;
    private BrowserActivity browserActivity;
    private NewService mService;
    /**
     * Fragment tags looked up in the host's FragmentManager, each paired in the click handlers
     * with an index for setFragment: main 0, mouseRemote 1, mouse 2, remote 3, search 4, keyboard
     * 5.
     */
    private String mouseRemote = "mouseRemote";
    private String mouse = "mouse";
    private String main = "main";
    private String remote = "remote";
    private String keyboard = "keyboard";
    private String search = "search";
    /**
     * Used only by the browser bar: true while the full button row and the mixer are shown,
     * flipped by each click on the small search button.
     */
    private boolean visibility = true;
    private Context context;

    /**
     * Click handler for the main-activity bar. mService must already be set, since the first check
     * reads it. Each case picks a fragment tag and index, and the block after the switch shows
     * that fragment.
     */
    private View.OnClickListener mainActivityOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String stack = null;
            int num = 0;
            boolean flag = false;
            FragmentManager manager = mainActivity.getSupportFragmentManager();
            int invisible = View.GONE;
            int visible = View.VISIBLE;
            if ((mService.getSyncedStatus() == NewService.State.DISABLED) && (v.getId() != R.id.smallSearchButton)) {
                mService.setSyncedStatus(NewService.State.CONNECTED);
                setConnectionStateIcon(NewService.State.CONNECTED);
                // flag keeps the state-button case from turning the service straight back to
                // DISABLED. For example, a click on the state button while DISABLED sets CONNECTED
                // here, then skips the toggle below and stays CONNECTED; without flag the same
                // click would end DISABLED again.
                flag = true;
            }
            switch (v.getId()) {
                case R.id.smallSearchButton:
                    // In server mode search only starts the local browser activity as a new task
                    // and returns, so no fragment switch follows.
                    if (SmartApplication.getInstance().isServerMode()) {
                        Intent mainIntent = new Intent(mService, MainActivityBrowser.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mService.startActivity(mainIntent);
                        return;
                    }
                    // Search is exempt from the re-enable step above, so DISABLED can still reach
                    // this point: it opens the local browser. CONNECTED shows the search fragment,
                    // shows the mouse button and hides the keyboard button, and sends an
                    // open-browser command with an empty URL.
                    if (mService.getSyncedStatus() == NewService.State.DISABLED) {
                        Intent mainIntent = new Intent(mService, MainActivityBrowser.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mService.startActivity(mainIntent);
                    } else if (mService.getSyncedStatus() == NewService.State.CONNECTED) {
                        stack = search;
                        num = 4;
                        changeMouseButton(visible, invisible);
                        if (mService != null) {
                            if (!SmartApplication.getInstance().isServerMode())
                                new OpenBrowserCommand(mService, "").launch();
                        }
                    }
                    break;
                case R.id.stateButton:
                    // DISCONNECTED starts new network connections. CONNECTED becomes DISABLED
                    // unless this same click just re-enabled it. Any other state leaves things
                    // unchanged.
                    if (mService.getSyncedStatus() == NewService.State.DISCONNECTED) {

                        mService.initNetworkConnections();
                    } else if (mService.getSyncedStatus() == NewService.State.CONNECTED) {
                        if (!flag) {
                            mService.setSyncedStatus(NewService.State.DISABLED);
                            setConnectionStateIcon(NewService.State.DISABLED);
                        }
                    }
                    break;
                case R.id.mouseButton:
                    // Portrait shows the mouse-only fragment (tag mouse, index 2), landscape the
                    // combined one (mouseRemote, 1). In both cases the mouse button hides and the
                    // keyboard button takes its place.
                    Configuration conf = SmartApplication.getInstance().getResources().getConfiguration();
                    if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        stack = mouse;
                        num = 2;
                    } else {
                        stack = mouseRemote;
                        num = 1;
                    }
                    changeMouseButton(invisible, visible);
                    break;
                case R.id.keyboardButton:
                    stack = keyboard;
                    num = 5;
                    changeMouseButton(visible, invisible);
                    break;
                case R.id.rControlButton:
                    stack = remote;
                    num = 3;
                    changeMouseButton(visible, invisible);
                    break;
                case R.id.homeButton:
                    // Sends a launch command for this package through the service, then returns to
                    // the main fragment.
                    String appToStart = "net.handysmart.android.launcher";
                    if (mService != null)
                        new LaunchAppCommand(mService, appToStart).launch();
                    stack = main;
                    num = 0;
                    changeMouseButton(visible, invisible);
                    break;
                case R.id.extraButton:
                    // Settings open PrefActivity; stack stays null, so the fragment block is
                    // skipped.
                    Intent preferenceIntent = new Intent(context.getApplicationContext(), PrefActivity.class);
                    context.startActivity(preferenceIntent);
                    break;
            }
            // An unknown tag creates the fragment by index. A fragment that exists but is hidden
            // is brought back by tag through getStack. A visible one is left alone.
            if (stack != null) {
                Fragment fragment = manager.findFragmentByTag(stack);
                if (fragment == null) {
                    mainActivity.setFragment(num);
                } else if (fragment != null && !fragment.isVisible()) {
                    mainActivity.getStack(stack);
                }
            }
        }
    };

    /**
     * Browser-activity handler. When a click re-enables a DISABLED service outside server mode and
     * that click was on the state button, it also sends the current page URL to the open-browser
     * command and picks the mouse fragment for the orientation. The state-button case then leaves
     * the service CONNECTED because flag is set.
     */
    private View.OnClickListener browserAcftivityOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String stack = null;
            int num = 0;
            boolean flag = false;
            FragmentManager manager = browserActivity.getSupportFragmentManager();
            int invisible = View.GONE;
            int visible = View.VISIBLE;
            if ((mService.getSyncedStatus() == NewService.State.DISABLED) && (v.getId() != R.id.smallSearchButton)) {
                mService.setSyncedStatus(NewService.State.CONNECTED);
                setConnectionStateIcon(NewService.State.CONNECTED);
                flag = true;
                if (mService != null) {
                    if (!SmartApplication.getInstance().isServerMode()) {
                        if (v.getId() == R.id.stateButton) {
                            new OpenBrowserCommand(mService, browserActivity.mCurrentView.getUrl()).launch();
                            Configuration conf = SmartApplication.getInstance().getResources().getConfiguration();
                            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                                stack = mouse;
                                num = 2;
                            } else {
                                stack = mouseRemote;
                                num = 1;
                            }
                            changeMouseButton(invisible, visible);
                        }
                    }
                }
            }
            switch (v.getId()) {
                case R.id.smallSearchButton:
                    // Search toggles between the full button row with the mixer and the search
                    // line shown with only the search button; visibility records which of the two
                    // is on screen.
                    if (visibility) {
                        setVisibilityButtons(false);
                        mixer.setVisibility(View.GONE);
                        visibility = false;
                    } else {
                        setVisibilityButtons(true);
                        mixer.setVisibility(View.VISIBLE);
                        visibility = true;
                    }
                    break;
                case R.id.stateButton:
                    if (mService.getSyncedStatus() == NewService.State.DISCONNECTED) {

                        mService.initNetworkConnections();
                    } else if (mService.getSyncedStatus() == NewService.State.CONNECTED) {
                        if (!flag) {
                            mService.setSyncedStatus(NewService.State.DISABLED);
                            setConnectionStateIcon(NewService.State.DISABLED);
                        }
                    }
                    break;
                case R.id.mouseButton:
                    Configuration conf = SmartApplication.getInstance().getResources().getConfiguration();
                    if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        stack = mouse;
                        num = 2;
                    } else {
                        stack = mouseRemote;
                        num = 1;
                    }
                    changeMouseButton(invisible, visible);

                    break;
                case R.id.keyboardButton:
                    stack = keyboard;
                    num = 5;
                    changeMouseButton(visible, invisible);

                    break;
                case R.id.rControlButton:
                    stack = remote;
                    num = 3;
                    changeMouseButton(visible, invisible);
                    break;
                case R.id.homeButton:
                    // Home starts MainActivity as a new task and sends the launcher package's
                    // launch command. stack stays null, so no fragment is switched in the browser.
                    Intent intent = new Intent(mService, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mService.startActivity(intent);
                    String appToStart = "net.handysmart.android.launcher";
                    if (mService != null)
                        new LaunchAppCommand(mService, appToStart).launch();
                    break;
                case R.id.extraButton:
                    Intent preferenceIntent = new Intent(context.getApplicationContext(), PrefActivity.class);
                    context.startActivity(preferenceIntent);
                    break;
            }
            if (stack != null) {
                Fragment fragment = manager.findFragmentByTag(stack);
                if (fragment == null) {
                    browserActivity.setFragment(num);
                } else if (fragment != null && !fragment.isVisible()) {
                    browserActivity.getStack(stack);
                }
            }
        }
    };

    /**
     * browserVersion picks the host: the context is cast to BrowserActivity or MainActivity and
     * must be that class, or the cast throws ClassCastException. It must also be an Activity whose
     * getActionBar is non-null, because the bar is used at once.
     */
    public ActionBarCustom(Context context, boolean browserVersion) {
        this.context = context;
        if (browserVersion)
            browserActivity = (BrowserActivity) this.context;
        else
            mainActivity = (MainActivity) this.context;

        actionBar = ((Activity) this.context).getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Puts the custom layout into the bar; every findViewById below searches that layout.
        actionBar.setCustomView(R.layout.custom_action_bar);
        LinearLayout mainActionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.mainActionBar);
        searchLine = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.searchButton);
        searchButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.smallSearchButton);
        stateButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.stateButton);
        mouseButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.mouseButton);
        rControlButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.rControlButton);
        extraButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.extraButton);
        homeButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.homeButton);
        kbdButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.keyboardButton);
        stateButtonBlock = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.stateButtonBlock);
        mixer = (FrameLayout) actionBar.getCustomView().findViewById(R.id.mixer);

        // Sets D-pad focus routes: up, left and right keep focus on the search and extra buttons
        // or move between them, and down goes to the view with id settingsButton.
        searchButton.setNextFocusUpId(R.id.smallSearchButton);
        searchButton.setNextFocusLeftId(R.id.smallSearchButton);
        searchButton.setNextFocusRightId(R.id.extraButton);
        searchButton.setNextFocusDownId(R.id.settingsButton);
        extraButton.setNextFocusUpId(R.id.extraButton);
        extraButton.setNextFocusLeftId(R.id.smallSearchButton);
        extraButton.setNextFocusRightId(R.id.extraButton);
        extraButton.setNextFocusDownId(R.id.settingsButton);
        // isThemeBlack returns a string; only "1" swaps every icon and the bar background for the
        // black drawables.
        if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
            searchButton.setImageResource(R.drawable.black_search_selector);
            homeButton.setImageResource(R.drawable.black_home_selector);
            rControlButton.setImageResource(R.drawable.black_remote_selector);
            mouseButton.setImageResource(R.drawable.black_mouse_selector);
            kbdButton.setImageResource(R.drawable.black_keyboard_selector);
            extraButton.setImageResource(R.drawable.black_settings_selector);
            mainActionBar.setBackgroundResource(R.drawable.black_action_bar_bg);
        }
        // A long click on the state button disconnects the service; see onLongClick.
        stateButton.setOnLongClickListener(this);
        if (browserVersion) {
            searchLine.setOnClickListener(browserAcftivityOnclick);
            searchButton.setOnClickListener(browserAcftivityOnclick);
            stateButton.setOnClickListener(browserAcftivityOnclick);
            mouseButton.setOnClickListener(browserAcftivityOnclick);
            rControlButton.setOnClickListener(browserAcftivityOnclick);
            extraButton.setOnClickListener(browserAcftivityOnclick);
            homeButton.setOnClickListener(browserAcftivityOnclick);
            kbdButton.setOnClickListener(browserAcftivityOnclick);
            // Browser bar in server mode: everything but the search line is hidden, and the line
            // takes focus.
            if (SmartApplication.getInstance().isServerMode()) {
                mouseButton.setVisibility(View.GONE);
                rControlButton.setVisibility(View.GONE);
                stateButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                kbdButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchLine.setVisibility(View.VISIBLE);
                extraButton.setVisibility(View.GONE);
                stateButtonBlock.setVisibility(View.GONE);
                searchLine.requestFocus();
            } else {
                // Landscape browser bar shows the search line in place of the search button, next
                // to the mouse, state and home buttons, with the keyboard button hidden. Portrait
                // shows the search button and hides the line, leaving the other buttons as the
                // layout sets them.
                if (browserActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mouseButton.setVisibility(View.VISIBLE);
                    stateButtonBlock.setVisibility(View.VISIBLE);
                    homeButton.setVisibility(View.VISIBLE);
                    kbdButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    searchLine.setVisibility(View.VISIBLE);
                } else {
                    searchLine.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Main bar in server mode hides the remote-control buttons and the state block.
            if (SmartApplication.getInstance().isServerMode()) {
                mouseButton.setVisibility(View.GONE);
                rControlButton.setVisibility(View.GONE);
                stateButton.setVisibility(View.GONE);
                homeButton.setVisibility(View.GONE);
                kbdButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchLine.setVisibility(View.VISIBLE);
                stateButtonBlock.setVisibility(View.GONE);
            }
            searchLine.setOnClickListener(mainActivityOnclick);
            searchButton.setOnClickListener(mainActivityOnclick);
            stateButton.setOnClickListener(mainActivityOnclick);
            mouseButton.setOnClickListener(mainActivityOnclick);
            rControlButton.setOnClickListener(mainActivityOnclick);
            extraButton.setOnClickListener(mainActivityOnclick);
            homeButton.setOnClickListener(mainActivityOnclick);
            kbdButton.setOnClickListener(mainActivityOnclick);
            searchLine.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
        extraButton.setOnFocusChangeListener(this);
        searchButton.setOnFocusChangeListener(this);

        // Fills the search line from local broadcasts with the action "actionbar". Extra key is
        // the text and extra position the cursor. A missing position defaults to the text length,
        // and a value of 0 or less also puts the cursor at the end. For example, with key "abc",
        // position 1 puts the cursor after 'a', while a missing position or 0 gives 3.
        BroadcastReceiver handler = new BroadcastReceiver() {
            @Override
            public void onReceive(Context contex, Intent intent) {
                searchLine.setText(intent.getStringExtra("key"));
                if (intent.getIntExtra("position", searchLine.getText().length()) > 0)
                    searchLine.setSelection(intent.getIntExtra("position", searchLine.getText().length()));
                else
                    searchLine.setSelection(searchLine.getText().length());
            }
        };
        IntentFilter i = new IntentFilter("actionbar");
        // Replaces the receiver of the previous bar, whose views are gone.
        if (searchLineReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(searchLineReceiver);
        }
        searchLineReceiver = handler;
        LocalBroadcastManager.getInstance(context).registerReceiver(handler, i);

        // On key down, Enter starts a web search for the line's text as a new task from the
        // application context and consumes the key; any other key returns false and goes on to
        // normal handling.
        searchLine.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            Intent in = new Intent(Intent.ACTION_WEB_SEARCH);
                            in.putExtra(SearchManager.QUERY, searchLine.getText().toString());
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            SmartApplication.getInstance().startActivity(in);
                            result = true;
                            break;
                    }
                }
                return result;
            }
        });
    }

    /**
     * true restores the browser button row. The remote button shows only in portrait. Mouse or
     * keyboard is chosen by whether either static mouse fragment of BrowserActivity is visible; if
     * one is, the keyboard button replaces the mouse button. The search line hides. false hides
     * every button but search and shows the search line.
     */
    private void setVisibilityButtons(boolean vis) {
        if (vis) {
            Configuration conf = SmartApplication.getInstance().getResources().getConfiguration();
            if (conf.orientation == Configuration.ORIENTATION_PORTRAIT)
                rControlButton.setVisibility(View.VISIBLE);
            stateButtonBlock.setVisibility(View.VISIBLE);
            homeButton.setVisibility(View.VISIBLE);
            if (BrowserActivity.mouseAndRcontrolFragment.isVisible() || BrowserActivity.mouseFragment.isVisible()) {
                mouseButton.setVisibility(View.GONE);
                kbdButton.setVisibility(View.VISIBLE);
            } else {
                mouseButton.setVisibility(View.VISIBLE);
                kbdButton.setVisibility(View.GONE);
            }
            searchButton.setVisibility(View.VISIBLE);
            extraButton.setVisibility(View.VISIBLE);
            searchLine.setVisibility(View.GONE);
        } else {
            mouseButton.setVisibility(View.GONE);
            rControlButton.setVisibility(View.GONE);
            stateButtonBlock.setVisibility(View.GONE);
            homeButton.setVisibility(View.GONE);
            kbdButton.setVisibility(View.GONE);
            extraButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            searchLine.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Disconnects unless already DISCONNECTED. Returning true consumes the long press, so the
        // click listener does not also fire for it.
        if (mService.getSyncedStatus() != NewService.State.DISCONNECTED) {
            mService.disconnect();
        }
        return true;
    }

    /**
     * Maps the three handled states to monitor icons; for any other state stateImage stays 0 and
     * the current icon is kept.
     */
    public void setConnectionStateIcon(NewService.State connectionState) {
        int stateImage = 0;
        switch (connectionState) {
            case CONNECTED:
                stateImage = R.drawable.active_monitor;
                break;
            case DISCONNECTED:
                stateImage = R.drawable.black_monitor;
                break;
            case DISABLED:
                stateImage = R.drawable.white_monitor;
                break;
        }
        if (stateImage != 0) {
            stateButton.setImageResource(stateImage);
            stateButton.invalidate();
        }
    }

    /**
     * Must be called before any click or long click, since every handler dereferences the service.
     */
    public void setService(NewService mService) {
        this.mService = mService;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // A fully opaque white filter marks the focused button, and a fully transparent filter
        // clears the mark when focus leaves.
        if (view.isFocused()) {
            ((ImageButton) view).setColorFilter(Color.argb(255, 255, 255, 255));
        } else {
            ((ImageButton) view).setColorFilter(Color.argb(0, 0, 0, 0));
        }
    }

    /**
     * Called with (GONE, VISIBLE) when a mouse fragment is chosen and (VISIBLE, GONE) for the
     * other fragments, so only one of the two buttons shows at a time.
     */
    public static void changeMouseButton(int mouseVisibility, int keyboardVisibility) {
        mouseButton.setVisibility(mouseVisibility);
        kbdButton.setVisibility(keyboardVisibility);
    }
}
