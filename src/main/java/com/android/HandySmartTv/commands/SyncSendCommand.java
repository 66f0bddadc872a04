/*
 * Carries one sync_client response to the server, either a JSONObject from the caller or one built
 * from a row's ContentValues. launch hands the command to the service's handleCommand, and run
 * writes the JSON text.
 */
package com.android.HandySmartTv.commands;

import android.content.ContentValues;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

/**
 * Command for sending a sync client response to the Server.
 */
public class SyncSendCommand extends AbstractCommand implements ShortcutsEntries {
    
    private JSONObject mJsonObject;
    
    public SyncSendCommand(NewService service, JSONObject jsonObject) {
        super(service);
        // Keeps the caller's object itself, so changes made to it before run are sent.
        mJsonObject = jsonObject;
    }
    
    public SyncSendCommand(NewService service, ContentValues values) {
        super(service);
        // No field is optional here: a missing or non-number int or long key makes intValue or
        // longValue throw NullPointerException out of the constructor.
        mJsonObject = JsonFactory.createResponse("sync_client");
        JsonFactory.addParams(mJsonObject, "name", values.getAsString("name"));
        JsonFactory.addParams(mJsonObject, "fragment", values.getAsInteger("fragment").intValue());
        JsonFactory.addParams(mJsonObject, "image", values.getAsString("image"));
        JsonFactory.addParams(mJsonObject, "left_panel_previous_id",
                values.getAsInteger("left_panel_previous_id").intValue());
        JsonFactory.addParams(mJsonObject, "package", values.getAsString("package"));
        JsonFactory.addParams(mJsonObject, "paid", values.getAsInteger("paid").intValue());
        JsonFactory.addParams(mJsonObject, "previous_id", values.getAsInteger("previous_id").intValue());
        JsonFactory.addParams(mJsonObject, "deleted", values.getAsInteger("deleted").intValue());
        JsonFactory.addParams(mJsonObject, "timestamp", values.getAsLong("timestamp").longValue());
    }
    
    /**
     * Launch the SyncSendCommand.
     */
    public void launch() {
        mService.handleCommand(this, false);
    }
    
    /**
     * Send the sync data to the Server.
     */
    public void run() {
        mService.write(mJsonObject.toString());
    }
}
