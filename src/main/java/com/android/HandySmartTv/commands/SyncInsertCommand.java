/*
 * Builds a sync_insert request from a table name and a row's ContentValues, and sends it on run.
 * The JSON is built once in the constructor, so later changes to the values are not seen and each
 * run writes the same text.
 */
package com.android.HandySmartTv.commands;

import android.content.ContentValues;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

/**
 * Command for sending a sync insert request to the Server.
 */
public class SyncInsertCommand extends AbstractCommand implements ShortcutsEntries {
    
    private JSONObject mJsonObject;
    
    /**
     * SyncInsertCommand constructor.
     * 
     * @param service the service whose started the SyncInsertCommand.
     */
    public SyncInsertCommand(NewService service, String table_name, ContentValues values) {
        super(service);
        mJsonObject = JsonFactory.createRequest("sync_insert");
        JsonFactory.addParams(mJsonObject, "table_name", table_name);
        // Each field sits in its own try, so an absent one is left out of the request while the
        // rest are still added.
        try {
            JsonFactory.addParams(mJsonObject, "name", values.getAsString("name"));
        } catch (Exception e) {
        }
        // getAsInteger returns null when the key is missing or its value cannot be converted;
        // intValue then throws, the empty catch swallows it, and no fragment key is sent.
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
        // Likewise a row without a timestamp sends no timestamp key.
        try {
            JsonFactory.addParams(mJsonObject, "timestamp", values.getAsLong("timestamp").longValue());
        } catch (Exception e) {
        }
    }
    
    /* (non-Javadoc)
     * @see com.android.HandySmartTv.commands.AbstractCommand#run()
     */
    @Override
    public void run() {
        mService.write(mJsonObject.toString());
    }
}
