/*
 * Upserts one shortcut row received from the peer into the local shortcuts table. JSON fields are
 * copied into ContentValues under the same column names, an update matched by package is tried,
 * and an insert follows only when that update touched no rows. A missing required field aborts the
 * whole write and is reported through ACRA.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.UriFactory;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncClientCommandReceive extends AbstractReceiveCommand implements ShortcutsEntries {

    private JSONObject mJsonObject;
    public SyncClientCommandReceive(NewService service, JSONObject jsonObject) {
        super(service);
        mJsonObject = jsonObject;
    }

    @Override
    public void run() {
        try {

            ContentValues contentValues = new ContentValues();

            String packageName, name;
            int fragment, leftPanelPreviousId, paid, previousId,deleted ;

            name = mJsonObject.getString("name");
            fragment = mJsonObject.getInt("fragment");

            // Image is optional: when absent it stays null and is still put, so the image column
            // is written as null.
            String image = null;
            try {
                image = mJsonObject.getString("image");
            } catch (JSONException e) {
            }

            leftPanelPreviousId = mJsonObject.getInt("left_panel_previous_id");
            packageName = mJsonObject.getString("package");
            paid = mJsonObject.getInt("paid");
            previousId = mJsonObject.getInt("previous_id");
            deleted = mJsonObject.getInt("deleted");
            
            
            contentValues.put("name", name);
            contentValues.put("fragment", fragment);
            contentValues.put("image", image);
            contentValues.put("left_panel_previous_id", leftPanelPreviousId);
            contentValues.put("package", packageName);
            contentValues.put("paid", paid);
            contentValues.put("previous_id", previousId);
            contentValues.put("deleted", deleted);
            Log.d("SyncClientCommandReceive","packageName="+packageName+"DELETED"+ deleted);

            // Timestamp is optional and, unlike image, is left out of the values when missing, so
            // an update keeps the stored timestamp.
            try {
                contentValues.put("timestamp", mJsonObject.getLong("timestamp"));
            } catch (JSONException e) {

            }
            Uri uri = UriFactory.createUriNotManual("shortcuts");

            String where = "package = ?";
            String[] selectionArgs = {packageName};
            int update =
                    mService.getContentResolver().update(uri, contentValues, where, selectionArgs);

            // Update returns the affected row count. For example, a package not yet stored gives 0
            // and is inserted, while a stored one gives 1 and skips the insert.
            if (update == 0) {
                mService.getContentResolver().insert(uri, contentValues);

            }

        } catch (JSONException e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }
}
