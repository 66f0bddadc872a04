/*
 * Passes an audio folder path and a list position from the incoming JSON to the activity handler
 * as an OPEN_AUDIO_FOLDER message.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOpenAudioFolderCommand extends AbstractReceiveCommand {

    public static final String POSITION = "position";
    private String mFolderName;
    private int position;

    public ReceiveOpenAudioFolderCommand(NewService service, JSONObject jsonObject) {
        super(service);
        // Both reads share one try and the catch is empty: a missing folder path leaves
        // mFolderName null, which suppresses the message in run(), while a missing position alone
        // leaves 0.
        try {
            mFolderName = jsonObject.getString(MediaStore.Audio.Media.DATA);
            position = jsonObject.getInt(POSITION);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();

        if (mFolderName != null && handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.OPEN_AUDIO_FOLDER.ordinal());
            Bundle bundle = new Bundle();
            // MediaStore's audio data column name serves as both the JSON key and the bundle key.
            bundle.putString(MediaStore.Audio.Media.DATA, mFolderName);
            bundle.putInt(POSITION, position);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
