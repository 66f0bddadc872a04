/*
 * Pulls the app shortcut list over HTTP and merges it into the local shortcuts table. run fetches
 * the getApps page from the service's web address, parses it as a JSON array and copies each
 * entry's fields into ContentValues. Each row is updated by package name through the service's
 * content resolver and inserted only when nothing matched, so package is the key.
 */
package com.android.HandySmartTv.commands;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.network.HttpClient;
import com.android.HandySmartTv.tools.UriFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartToSync extends AbstractCommand implements ShortcutsEntries {
    
    /**
     * The same NewService passed to super, used here for the web address.
     */
    private NewService service;
    
    public StartToSync(NewService s) {
        super(s);
        service = s;
    }
    
    @Override
    public void run() {
        // getHtml returns the page body, or the Exception that occurred
        Object apps = HttpClient.getHtml(service.getWebAddress() + "?method=getApps");
        // A null result or an Exception means the fetch failed, and nothing is written.
        if (apps != null && !(apps instanceof Exception)) {
            try {
                JSONArray jsonApps = new JSONArray(apps.toString());
                for (int i = 0; i < jsonApps.length(); ++i) {
                    JSONObject tempApp = jsonApps.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    Log.d("StartToSync", tempApp.getString("package"));
                    String name = tempApp.getString("name");
                    int fragment = tempApp.getInt("fragment");
                    String image = null;
                    // Image is optional: a missing image key stores null instead of ending the
                    // sync.
                    try {
                        image = tempApp.getString("image");
                    } catch (JSONException e) {
                        image = null;
                    }
                    // These getInt calls throw for a missing or non-number key; the outer catch
                    // then ends the loop, and rows already written stay in place.
                    int leftPrevious = tempApp.getInt("left_panel_previous_id");
                    String pack = tempApp.getString("package");
                    int paid = tempApp.getInt("paid");
                    int previousId = tempApp.getInt("previous_id");
                    int deleted = tempApp.getInt("deleted");
                    
                    cv.put("name", name);
                    cv.put("fragment", fragment);
                    cv.put("image", image);
                    cv.put("left_panel_previous_id", leftPrevious);
                    cv.put("package", pack);
                    cv.put("paid", paid);
                    cv.put("previous_id", previousId);
                    cv.put("deleted", deleted);
                    
                    // Timestamp is optional too; when absent the column is left out of the values,
                    // so an update keeps the stored timestamp.
                    try {
                        long timeStamp = tempApp.getLong("timestamp");
                        cv.put("timestamp", timeStamp);
                    } catch (JSONException e) {
                        
                    }
                    
                    Uri shortcutsUri = UriFactory.createUriNotManual("shortcuts");
                    String where = "package = ?";
                    int row = mService.getContentResolver().update(
                            shortcutsUri,
                            cv,
                            where,
                            new String[] {
                                pack
                            });
                    // Zero rows updated means no row has this package yet, so it is inserted.
                    if (row == 0) {
                        mService.getContentResolver().insert(shortcutsUri, cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
