/*
 * Writes an open_browser request through the service, with the URL under the url key.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenBrowserCommand extends AbstractCommand {

    /**
     * The key the URL is sent under; OpenUrlCommand uses url_key instead.
     */
    public static String URL_KEY = "url";

	private String url;

	public OpenBrowserCommand(NewService s,
                              String url) {
		super(s);
		this.url = url;
	}

	@Override
	public void run() {
		JSONObject jsonRequest = JsonFactory.createRequest("open_browser");
        JsonFactory.addParams(jsonRequest, URL_KEY, url);
		mService.write(jsonRequest.toString());
	}

}
