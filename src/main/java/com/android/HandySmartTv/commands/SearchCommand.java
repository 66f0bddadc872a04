/*
 * Writes a search_action request through the service, carrying the phrase, the mode and a
 * position.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class SearchCommand extends AbstractCommand {

    private final String NAME = "name";
    private final String KEY = "key";
    private final String POSITION = "position";

    private String searchPhrase;
    private String mode;
    private int position;

    public SearchCommand(NewService s,
                         String searchPhrase, String mode, int position) {
        super(s);
        this.searchPhrase = searchPhrase;
        this.mode = mode;
        this.position = position;
    }

    @Override
    public void run() {

        // The method name is set as a param. The phrase goes under name, the mode under key and
        // the position under position, so a receiver must read the mode from key.
        JSONObject jsonObject = JsonFactory.createRequest();
        JsonFactory.addParams(jsonObject, "method", "search_action");
        JsonFactory.addParams(jsonObject, NAME, searchPhrase);
        JsonFactory.addParams(jsonObject, KEY, mode);
        JsonFactory.addParams(jsonObject, POSITION, position);

        mService.write(jsonObject.toString());
    }

}
