/*
 * Writes an open_search request through the service, carrying the search phrase.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenSearchCommand extends AbstractCommand {

    /**
     * The phrase goes under this key rather than under name, which SearchCommand uses for its
     * phrase.
     */
    public static String SEARCH_KEY = "search_key";

	private String searchPhrase;

	public OpenSearchCommand(NewService s,
                             String searchPhrase) {
		super(s);
		this.searchPhrase = searchPhrase;
	}

	@Override
	public void run() {
		JSONObject jsonRequest = JsonFactory.createRequest("open_search");
        JsonFactory.addParams(jsonRequest, SEARCH_KEY, searchPhrase);
		mService.write(jsonRequest.toString());
	}

}
