/*
 * Builds a sync_update request describing an update to a table: the row's new ContentValues plus
 * the selection and its arguments, so the receiver can match the same rows. All of it is gathered
 * in the constructor, and run only writes the stored JSON text.
 */
package com.android.HandySmartTv.commands;

import android.content.ContentValues;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

/**
 * Command for sending a sync update request to the Server.
 */
public class SyncUpdateCommand extends AbstractCommand implements ShortcutsEntries {
    
    private JSONObject mJsonObject;
    
    /**
     * SyncUpdateCommand constructor.
     * 
     * @param service the service whose started the SyncUpdateCommand.
     */
    public SyncUpdateCommand(NewService service, String table_name, ContentValues values,
            String selection, String[] selectionArgs) {
        super(service);
        mJsonObject = JsonFactory.createRequest("sync_update");
        JsonFactory.addParams(mJsonObject, "table_name", table_name);
        // Each column gets its own try, so a column absent from values, as in a partial update, is
        // simply left out.
        try {
            JsonFactory.addParams(mJsonObject, "name", values.getAsString("name"));
        } catch (Exception e) {
        }
        // For number columns getAsInteger or getAsLong yields null when the key is absent or
        // cannot be converted, and the resulting NullPointerException is swallowed.
        try {
            JsonFactory.addParams(mJsonObject, "fragment", values.getAsInteger("fragment").intValue());
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "image", values.getAsString("image"));
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "left_panel_previous_id",
                    values.getAsInteger("left_panel_previous_id").intValue());
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "package", values.getAsString("package"));
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "paid", values.getAsInteger("paid").intValue());
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "previous_id",
                    values.getAsInteger("previous_id").intValue());
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "deleted", values.getAsInteger("deleted").intValue());
        } catch (Exception e) {
        }
        try {
            JsonFactory.addParams(mJsonObject, "timestamp", values.getAsLong("timestamp").longValue());
        } catch (Exception e) {
        }
        // Selection and its arguments are added outside any try, after all columns; the arguments
        // go in as a JSON array through addArrayParams.
        JsonFactory.addParams(mJsonObject, "selection", selection);
        JsonFactory.addArrayParams(mJsonObject, "selection_args", selectionArgs);
    }
    
    /* (non-Javadoc)
     * @see com.android.HandySmartTv.commands.AbstractCommand#run()
     */
    @Override
    public void run() {
        mService.write(mJsonObject.toString());
    }
    
}
