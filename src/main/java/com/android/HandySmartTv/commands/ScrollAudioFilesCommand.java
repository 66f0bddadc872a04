/*
 * Reports the first visible row of the audio file list by writing a scroll_audio_files request
 * through the service.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class ScrollAudioFilesCommand extends AbstractCommand {

    private int firstVisibleItem;

    public ScrollAudioFilesCommand(NewService s, int
            firstVisibleItem) {
        super(s);
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void run() {

        JSONObject jsonRequest = JsonFactory.createRequest("scroll_audio_files");
        JsonFactory.addParams(jsonRequest, "first_item", firstVisibleItem);
        mService.write(jsonRequest.toString());
    }


    /**
     * Passes false to handleCommand where the base launch passes true, so these frequent scroll
     * updates are handed over differently.
     */
    @Override
    public void launch(){
        mService.handleCommand(this, false);
    }

}
