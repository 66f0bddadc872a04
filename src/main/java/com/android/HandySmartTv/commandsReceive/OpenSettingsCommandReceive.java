package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;

import org.json.JSONObject;

/**
 * Execute job to open settings application.
 */
public class OpenSettingsCommandReceive extends AbstractReceiveCommand
        implements Constants {
    /**
     * Specific option inside settings
     */
    private final String PACKAGE = "pack";
    /**
     * Specific setting information
     */
    private String pack;

    /**
     * Open settings job construct
     * @param service server service.
     * @param jObject socket IO response message.
     */
    public OpenSettingsCommandReceive(NewService service, JSONObject jObject) {
        super(service);
    }

    @Override
    public void run() {
        // This opens the top-level settings screen. NEW_TASK is needed because the caller is a
        // service.
        Intent launchThis = new Intent(android.provider.Settings.ACTION_SETTINGS);
        launchThis.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mService.startActivity(launchThis);
    }
}
