/*
 * Relays the first visible row of the audio file list from the incoming JSON to the activity
 * handler as a SCROLL_AUDIO_FILES message under the first_item key.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrollAudioFilesCommandReceive extends AbstractReceiveCommand {

    public static final String FIRST_ITEM = "first_item";
    private int firstVisibleItem;

    public ScrollAudioFilesCommandReceive(NewService service, JSONObject jsonObject) {
        super(service);

        try {
            // With the empty catch, a missing first_item leaves 0, and since run() checks only the
            // handler, the file list is still told to scroll to row 0.
            firstVisibleItem = jsonObject.getInt(FIRST_ITEM);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();

        if (handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.SCROLL_AUDIO_FILES.ordinal());
            Bundle bundle = new Bundle();
            bundle.putInt(FIRST_ITEM, firstVisibleItem);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
