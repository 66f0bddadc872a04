/*
 * Sends a back-button request: run builds a request named back_button through JsonFactory and
 * passes its JSON text to the service's write.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class SendBackButtonCommand extends AbstractCommand {
    
    public SendBackButtonCommand(NewService service) {
        super(service);
    }
    
    @Override
    public void run() {
        JSONObject response;
        response = JsonFactory.createRequest("back_button");
        // With no service the request is built but never sent.
        if (mService != null) {
            mService.write(response.toString());
        }
        
    }
}
