/*
 * Asks for an audio folder to be opened by writing an open_audio_folder request through the
 * service. The folder name goes under _data and the list position under position.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenAudioFolderCommand extends AbstractCommand {

    private String mFolderName;
    private int position;

    public OpenAudioFolderCommand(NewService s, String folderName, int position) {
        super(s);
        mFolderName = folderName;
        this.position = position;
    }

    @Override
    public void run() {
        JSONObject jsonRequest = JsonFactory.createRequest("open_audio_folder");
        JsonFactory.addParams(jsonRequest, "_data", mFolderName);
        JsonFactory.addParams(jsonRequest, "position", position);
        mService.write(jsonRequest.toString());
    }

}
