/*
 * Handles a peer's sync request: constructing it marks the application as connected, and run
 * launches a StartToSync built with the service.
 */
package com.android.HandySmartTv.commandsReceive;

import com.android.HandySmartTv.commands.StartToSync;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;

import org.json.JSONObject;

public class SyncServerCommandReceive extends AbstractReceiveCommand implements ShortcutsEntries {

  /**
   * Holds the same service object passed to the superclass, used to build StartToSync.
   */
  private NewService service;

  public SyncServerCommandReceive(NewService service, JSONObject jsonObject) {
    super(service);
    this.service = service;
    SmartApplication.getInstance().setConnectionStatus(true);
  }

  @Override
  public void run() {

    StartToSync start = new StartToSync(service);
    start.launch();

  }

}
