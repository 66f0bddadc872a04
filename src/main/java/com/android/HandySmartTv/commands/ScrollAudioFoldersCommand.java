/*
 * Reports the first visible row of the audio folder list by writing a scroll_audio_folders request
 * through the service.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class ScrollAudioFoldersCommand extends AbstractCommand {

    private int firstVisibleItem;

    public ScrollAudioFoldersCommand(NewService s, int
            firstVisibleItem) {
        super(s);
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void run() {

        JSONObject jsonRequest = JsonFactory.createRequest("scroll_audio_folders");
        JsonFactory.addParams(jsonRequest, "first_item", firstVisibleItem);
        mService.write(jsonRequest.toString());
    }

    /**
     * Passes false to handleCommand instead of the base launch's true, like the other scroll
     * commands.
     */
    @Override
    public void launch(){
        mService.handleCommand(this, false);
    }

}
