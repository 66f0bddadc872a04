/*
 * Applies an update received from the peer to a table named by the message. It builds
 * ContentValues from the same optional column set as the insert command, then runs the update with
 * a selection string and arguments both taken from the message, so the peer decides which rows
 * change. Required keys are table_name, package, selection and selection_args; a missing one
 * aborts the update.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.ContentValues;
import android.net.Uri;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.UriFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUpdateCommandReceive extends AbstractReceiveCommand
        implements ShortcutsEntries {

    private JSONObject mJsonObject;

    public SyncUpdateCommandReceive(NewService service, JSONObject jsonObject) {
        super(service);
        mJsonObject = jsonObject;
    }

    @Override
    public void run() {
        try {
            String tableName =
                    mJsonObject.getString("table_name");

            Uri uri = UriFactory.createUriNotManual(tableName);
            ContentValues contentValues = new ContentValues();

            String packageName = mJsonObject.getString("package");

            contentValues.put("package", packageName);

            // Optional columns are each wrapped separately, so a missing key leaves that column
            // untouched in matching rows instead of failing the update.
            try {
                String alias = mJsonObject.getString("name");
                contentValues.put("name", alias);
            } catch (JSONException e) {
            }
            try {
                contentValues.put("fragment", mJsonObject.getInt("fragment"));
            } catch (JSONException e) {
            }
            try {
                String image = mJsonObject.getString("image");
                contentValues.put("image", image);
            } catch (JSONException e) {
            }


            try {
                contentValues
                        .put("left_panel_previous_id", mJsonObject.getInt("left_panel_previous_id"));
            } catch (JSONException e) {
            }

            try {
                contentValues.put("paid", mJsonObject.getInt("paid"));
            } catch (JSONException e) {
            }

            try {
                contentValues.put("previous_id", mJsonObject.getInt("previous_id"));
            } catch (JSONException e) {
            }

            try {
                contentValues.put("deleted", mJsonObject.getInt("deleted"));
            } catch (JSONException e) {
            }
            try {
                contentValues.put("timestamp", mJsonObject.getLong("timestamp"));
            } catch (JSONException e) {
            }

            // The selection uses ? placeholders filled in order from selection_args; for example
            // "package = ?" with one argument updates only rows for that package.
            String selection = mJsonObject.getString("selection");
            JSONArray jsonArray = mJsonObject.getJSONArray("selection_args");
            List<String> selectionArgs = new ArrayList<>();

            // getString turns each array element into text, so numeric arguments also work as
            // selection values.
            for (int i = 0; i < jsonArray.length(); ++i) {
                selectionArgs.add(jsonArray.getString(i));
            }


            // The update count is ignored, so a selection matching no rows changes nothing and
            // inserts nothing.
            mService.getContentResolver().update(uri, contentValues, selection, selectionArgs
                    .toArray(new String[selectionArgs.size()]));



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
