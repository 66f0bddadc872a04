package com.android.HandySmartTv.webbrowser;

/**
 * The browser activity named in the manifest; the service starts it to show a page, with the page
 * in the "url" extra.
 */
public class MainActivityBrowser extends BrowserActivity {
}
