/*
 * Asks the server to start syncing: run sends a start_to_sync request carrying the last sync time
 * read from the default shared preferences.
 */
package com.android.HandySmartTv.commands;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class StartToSyncCommand extends AbstractCommand {
    
    /**
     * Serves as both the preference key and the JSON parameter name.
     */
    public static final String LAST_SYNC_TIME = "last_sync_time";
    
    public StartToSyncCommand(NewService service) {
        super(service);
    }
    
    public void run() {
        JSONObject startToSync = JsonFactory.createRequest("start_to_sync");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mService);
        // 0 when no sync time has been stored yet.
        long miliTime = settings.getLong(LAST_SYNC_TIME, 0);
        JsonFactory.addParams(startToSync, LAST_SYNC_TIME, miliTime);
        mService.write(startToSync.toString());
    }
    
}
