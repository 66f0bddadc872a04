/*
 * Handles an open-browser request in two steps: it posts the URL to the activity handler as an
 * OPEN_BROWSER message, then starts MainActivityBrowser in a new task with the URL as the url
 * extra.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.commands.OpenBrowserCommand;
import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.webbrowser.MainActivityBrowser;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOpenBrowserCommand extends AbstractReceiveCommand {

    private String url;

    public ReceiveOpenBrowserCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            // An absent URL key leaves url null, since the catch is empty.
            url = jsonObject.getString(OpenBrowserCommand.URL_KEY);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {

        Handler handler = mService.getActivityHandler();

        if (url != null && handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.OPEN_BROWSER.ordinal());
            Bundle bundle = new Bundle();
            bundle.putString(OpenBrowserCommand.URL_KEY, url);
            message.setData(bundle);
            message.sendToTarget();
        }
        // Runs whether or not the message was posted, so the browser activity starts even when url
        // or the handler is null, with a null url extra in the first case.
        Intent mainIntent = new Intent(mService, MainActivityBrowser.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("url", url);
        mService.startActivity(mainIntent);
    }
}
