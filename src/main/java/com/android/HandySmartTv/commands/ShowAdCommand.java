/*
 * Asks for an ad to be shown: run builds a request whose method parameter is show_ad and writes
 * its JSON text to the service.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class ShowAdCommand extends AbstractCommand {
    public ShowAdCommand(NewService service) {
        super(service);
    }
    
    @Override
    public void run() {
        JSONObject jsonRequest = JsonFactory.createRequest();
        JsonFactory.addParams(jsonRequest, "method", "show_ad");
        mService.write(jsonRequest.toString());
    }
}
