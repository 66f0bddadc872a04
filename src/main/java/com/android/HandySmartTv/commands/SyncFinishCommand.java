package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

/**
 * Command for sending a sync finish response to the Server.
 */
public class SyncFinishCommand extends AbstractCommand {
    
    public SyncFinishCommand(NewService service) {
        super(service);
    }
    
    /**
     * Launch the SyncFinishCommand.
     */
    public void launch() {
        // Queues this command through the service; the false flag's effect is decided there.
        mService.handleCommand(this, false);
    }
    
    /**
     * Send the sync finish response to the Server.
     */
    public void run() {
        // Built as a response, not a request, because it answers the server's sync.
        JSONObject response;
        response = JsonFactory.createResponse("sync_finish");

        if (mService != null) {
            mService.write(response.toString());
        }
    }
}
