/*
 * Asks for an audio file to be opened by writing an open_audio request through the service, with
 * the file name under _data.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenAudioCommand extends AbstractCommand {

    private String filename;

    public OpenAudioCommand(NewService s, String filename) {
        super(s);
        this.filename = filename;
    }

    @Override
    public void run() {

        JSONObject jsonRequest = JsonFactory.createRequest("open_audio");
        JsonFactory.addParams(jsonRequest, "_data", filename);
        mService.write(jsonRequest.toString());

    }

}
