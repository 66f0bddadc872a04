package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;
import android.net.Uri;

import com.android.HandySmartTv.controller.NewService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays on the TV the audio file the phone opened.
 */
public class ReceiveOpenAudioCommand extends AbstractReceiveCommand {

    /**
     * Full path of the file.
     */
    private String mFileName;

    /**
     * Open audio job construct
     * @param service server service.
     * @param jsonObject socket IO response message.
     */
    public ReceiveOpenAudioCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            // When "_data" is missing, the error is printed and mFileName stays null, so run does
            // nothing.
            mFileName = jsonObject.getString("_data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (mFileName != null) {
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            // Needed because the start happens from a service, not an activity.
            tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tostart.setDataAndType(Uri.fromFile(new File(mFileName)), "audio/*");
            mService.startActivity(tostart);
        }
    }
}
