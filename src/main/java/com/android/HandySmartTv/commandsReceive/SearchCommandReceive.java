/*
 * Applies a received search command either by launching a web search activity or by handing the
 * phrase and position to the application's search box.
 */
package com.android.HandySmartTv.commandsReceive;

import android.app.SearchManager;
import android.content.Intent;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

import org.json.JSONException;
import org.json.JSONObject;

class SearchCommandReceive extends AbstractReceiveCommand {

  private String mode;
  private String searchPhrase;
  private int position;
  
  private final String NAME = "name";
  private final String KEY = "key";
  private final String POSITION = "position";

  /**
   * Fields are read in the order name, key, position; a missing field stops the reads that follow,
   * leaving later fields null or 0.
   */
  public SearchCommandReceive(NewService service, JSONObject jsonObject) {
    super(service);

    try {
      searchPhrase = jsonObject.getString(NAME);
      mode = jsonObject.getString(KEY);
      position = jsonObject.getInt(POSITION);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void run() {
      
    // Comparing with the literal first means a null mode does not throw; any other or missing mode
    // falls to the search box branch.
    if ("search_voice".equals(mode) || "search_text".equals(mode)) {
      
      Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
      intent.putExtra(SearchManager.QUERY, searchPhrase);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      mService.startActivity(intent);

    }
    else {
      
      SmartApplication.getInstance().setSearchBoxText(searchPhrase, position); 
      
    }
  }

  
}
