/*
 * Asks for a fragment to be shown: run writes a request with method show_fragment and the string
 * given to the constructor.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class StartFragmentCommand extends AbstractCommand {
    
    private String fragment;
    /**
     * JSON key under which the fragment string is sent.
     */
    private String TYPE = "type";
    
    public StartFragmentCommand(NewService service, String data) {
        super(service);
        fragment = data;
    }
    
    @Override
    public void run() {
        JSONObject jsonMethod = JsonFactory.createRequest();
        JsonFactory.addParams(jsonMethod, "method", "show_fragment");
        JsonFactory.addParams(jsonMethod, TYPE , fragment);
        mService.write(jsonMethod.toString());
    }
    
}
