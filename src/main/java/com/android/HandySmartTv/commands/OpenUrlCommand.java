/*
 * Writes an open_url request through the service, with the URL under url_key.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenUrlCommand extends AbstractCommand {

    /**
     * This key is distinct from the url key that OpenBrowserCommand uses.
     */
    public static String URL_KEY = "url_key";

	private String url;

	public OpenUrlCommand(NewService s,
                          String url) {
		super(s);
		this.url = url;
	}

	@Override
	public void run() {
		JSONObject jsonRequest = JsonFactory.createRequest("open_url");
        JsonFactory.addParams(jsonRequest, URL_KEY, url);
		mService.write(jsonRequest.toString());
	}

}
