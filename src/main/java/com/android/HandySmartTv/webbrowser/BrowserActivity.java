package com.android.HandySmartTv.webbrowser;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.HandySmartTv.CustomView.ActionBarCustom;
import com.android.HandySmartTv.activities.MainActivity;
import com.android.HandySmartTv.commands.OpenBrowserCommand;
import com.android.HandySmartTv.commands.OpenSearchCommand;
import com.android.HandySmartTv.commands.OpenUrlCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.fragments.MouseAndRcontrolFragment;
import com.android.HandySmartTv.fragments.MouseFragment;
import com.android.HandySmartTv.interfaces.InHandlerProcessor;

import net.handysmart.android.launcher.R;

/**
 * Web browser screen: a WebView with a fragment container over it for the mouse, remote and
 * keyboard panels. It is a MainActivity, so the hosted fragments can cast their activity to it,
 * and it takes the service's handler messages that open pages, run searches and go back.
 */
public abstract class BrowserActivity extends MainActivity implements InHandlerProcessor {

	/**
	 * The page view; the action bar reads its url.
	 */
	public WebView mCurrentView;

	/**
	 * Static so the action bar can ask whether a mouse panel is shown; onCreate replaces them each
	 * time.
	 */
	public static MouseAndRcontrolFragment mouseAndRcontrolFragment;
	public static MouseFragment mouseFragment;

	/**
	 * MainActivity's layout is replaced by the WebView and a fragment container that takes the
	 * fragmentContainer id, so MainActivity's fragment transactions land over the page. The page
	 * in the "url" extra is loaded; without one the view stays blank.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mouseAndRcontrolFragment = new MouseAndRcontrolFragment();
		mouseFragment = new MouseFragment();

		FrameLayout root = new FrameLayout(this);
		mCurrentView = new WebView(this);
		// Links open in this view instead of handing the url to another browser.
		mCurrentView.setWebViewClient(new WebViewClient());
		// JavaScript is on for every page loaded, including urls sent from the peer.
		mCurrentView.getSettings().setJavaScriptEnabled(true);
		root.addView(mCurrentView);
		// Added after the WebView, so the panels are drawn over the page.
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.fragmentContainer);
		root.addView(container);
		setContentView(root);

		String url = getIntent().getStringExtra(OpenBrowserCommand.URL_KEY);
		if (!TextUtils.isEmpty(url)) {
			mCurrentView.loadUrl(url);
		}
	}

	@Override
	protected void createActionBar() {
		// The true argument is passed to ActionBarCustom as given; MainActivity's other screens
		// may create it differently.
		mActionBar = new ActionBarCustom(this, true);
	}

	/**
	 * Takes over the service's activity handler once bound; a panel fragment that binds later
	 * takes it back.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		// From here the service's messages come to handleMessage until another processor is set.
		mService.getActivityHandler().setInHandlerProcessor(this);
	}

	/**
	 * Shows the panel with the given number over the page: 1 mouse and remote, 2 mouse, and
	 * MainActivity's fragments for the other numbers (3 remote, 5 keyboard).
	 */
	@Override
	public void setFragment(int fragmentNumber) {
		Fragment fragment;
		String transactionKey;
		switch (fragmentNumber) {
		case 1:
			fragment = mouseAndRcontrolFragment;
			transactionKey = "mouseRemote";
			break;
		case 2:
			fragment = mouseFragment;
			transactionKey = "mouse";
			break;
		default:
			super.setFragment(fragmentNumber);
			return;
		}
		FragmentTransaction fTrans = getSupportFragmentManager().beginTransaction();
		fTrans.replace(R.id.fragmentContainer, fragment, transactionKey);
		// Added to the back stack, so the back key closes the panel before it leaves the page.
		fTrans.addToBackStack(transactionKey);
		fTrans.commit();
	}

	/**
	 * OPEN_BROWSER and OPEN_URL load their url, OPEN_SEARCH starts a web search for its phrase and
	 * BACK_BUTTON goes back in the page history, closing the browser when there is none.
	 */
	@Override
	public void handleMessage(Message msg) {
		// msg.what must be an ordinal of METHODS; an out-of-range value throws
		// ArrayIndexOutOfBoundsException. Methods not listed here are ignored.
		switch (HandlerExtension.METHODS.values()[msg.what]) {
		case OPEN_BROWSER:
			String url = msg.getData().getString(OpenBrowserCommand.URL_KEY);
			if (!TextUtils.isEmpty(url)) {
				mCurrentView.loadUrl(url);
			}
			break;
		case OPEN_URL:
			// Unlike OPEN_BROWSER, the url is passed to loadUrl without an empty check.
			mCurrentView.loadUrl(msg.getData().getString(OpenUrlCommand.URL_KEY));
			break;
		case OPEN_SEARCH:
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, msg.getData().getString(OpenSearchCommand.SEARCH_KEY));
			// Hands the phrase to whichever app handles web searches; the page view is not used,
			// and startActivity throws if no app handles it.
			startActivity(intent);
			break;
		case BACK_BUTTON:
			if (mCurrentView.canGoBack()) {
				mCurrentView.goBack();
			} else {
				finish();
			}
			break;
		}
	}
}
