/*
 * Opens one image from the shared media store by its numeric id, sending a view intent restricted
 * to a fixed launcher package.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveOpenPhotoCommand extends AbstractReceiveCommand {

    private long id;

    public ReceiveOpenPhotoCommand(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            id = jsonObject.getLong(MediaStore.Images.Media._ID);
        } catch (JSONException e) {

        }
    }

    @Override
    public void run() {
        // A missing _ID key leaves id at 0, so this guard turns that case, and any negative id,
        // into a no-op. Example: id 42 gives the external images content URI with /42 appended.
        if (id > 0) {
            Uri uri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            Intent tostart = new Intent(Intent.ACTION_VIEW);
            tostart.setPackage("net.handysmart.android.launcher");
            // NO_HISTORY keeps the viewer out of the back stack once the user leaves it.
            tostart.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            tostart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tostart.setDataAndType(uri, "image/*");
            mService.startActivity(tostart);
        }
    }
}
