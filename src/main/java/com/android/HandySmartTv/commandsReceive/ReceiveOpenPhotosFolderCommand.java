package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute job to open a photos folder.
 */
public class ReceiveOpenPhotosFolderCommand extends AbstractReceiveCommand {

    /**
     * Name of the folder to open
     */
    private String mFolderName;

    /**
     * Open photos folder job construct
     * @param service server service.
     * @param jsonObject socket IO response message.
     */
    public ReceiveOpenPhotosFolderCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            // "bucket_display_name" is used as the key in both the JSON and the bundle. If it is
            // missing, mFolderName stays null and run() sends nothing.
            mFolderName = jsonObject.getString("bucket_display_name");
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();

        if (mFolderName != null && handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.OPEN_IMAGE_FOLDER.ordinal());
            Bundle bundle = new Bundle();
            bundle.putString("bucket_display_name", mFolderName);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
