/*
 * Forwards a request to open a fragment: the constructor reads the fragment type string from JSON,
 * and run sends it to the activity handler as an OPEN_FRAGMENT message.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class StartFragmentCommandReceive extends AbstractReceiveCommand implements Constants {
    private String fragment;

    /**
     * JSON key for the fragment type; the bundle key used in run is a separate literal, "key".
     */
    private String TYPE = "type";

    /**
     * Creates the command with service and reads the fragment type from the received JSON.
     *
     * @param service {@link com.android.HandySmartTv.controller.NewService}
     */
    public StartFragmentCommandReceive(NewService service, JSONObject jsonObject) {
        super(service);
        try {
            fragment = jsonObject.getString(TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        Handler handler = mService.getActivityHandler();

        // A missing type leaves fragment null, so this check skips the message instead of sending
        // a bundle without a type.
        if (fragment != null && handler != null) {
            Message message =
                    handler.obtainMessage(HandlerExtension.METHODS.OPEN_FRAGMENT.ordinal());
            Bundle bundle = new Bundle();

            bundle.putString("key", fragment);

            message.setData(bundle);
            message.sendToTarget();
        }
    }

}
