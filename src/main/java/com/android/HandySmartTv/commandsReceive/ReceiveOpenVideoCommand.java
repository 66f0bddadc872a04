package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOpenVideoCommand extends AbstractReceiveCommand {

    private long mVideoId;

    public ReceiveOpenVideoCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            mVideoId = jsonObject.getLong(MediaStore.Video.Media._ID);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {

        // A missing _ID key leaves mVideoId at 0, so nothing starts. Example: id 7 gives the
        // external video content URI with /7 appended.
        if (mVideoId > 0) {
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + mVideoId);
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            // CLEAR_TASK together with NEW_TASK clears any existing task of the chosen viewer
            // before it starts.
            tostart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tostart.setDataAndType(uri, "video/*");
            mService.startActivity(tostart);
        }
    }
}
