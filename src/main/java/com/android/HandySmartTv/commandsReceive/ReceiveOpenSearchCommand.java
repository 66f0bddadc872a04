/*
 * Posts a search phrase from the incoming JSON to the activity handler as an OPEN_SEARCH message.
 * OpenSearchCommand.SEARCH_KEY is used as both the JSON key and the bundle key, so the sending and
 * receiving sides agree on one key.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.commands.OpenSearchCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOpenSearchCommand extends AbstractReceiveCommand {

    private String searchPhrase;

    public ReceiveOpenSearchCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            // The catch is empty; a missing phrase leaves searchPhrase null and run() sends
            // nothing.
            searchPhrase = jsonObject.getString(OpenSearchCommand.SEARCH_KEY);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {

        Handler handler = mService.getActivityHandler();

        if (searchPhrase!= null && handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.OPEN_SEARCH.ordinal());
            Bundle bundle = new Bundle();
            bundle.putString(OpenSearchCommand.SEARCH_KEY, searchPhrase);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
