/*
 * Forwards a hide-list request to the activity handler as a HIDE_LIST message carrying a fragment
 * number and a boolean state. Both values are read from the incoming JSON under the factory's
 * fragment and hide_list_state keys and written into the bundle under those same keys.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute job to hide multiply selection mode.
 */
public class HideListCommandReceive extends AbstractReceiveCommand {
    /**
     * State option
     */
    private boolean mState;
    /**
     * Fragment option
     */
    private int mFragment;

    /**
     * Hide list job construct
     * @param service server service.
     * @param jObject socket IO response message.
     */
    HideListCommandReceive(NewService service, JSONObject jObject) {
        super(service);
        // If fragment is missing, getInt throws before the state is read, so both fields keep
        // their defaults 0 and false and run() still sends the message with them.
        try {
            mFragment = jObject.getInt(DefineMethodFactory.FRAGMENT);
            mState = jObject.getBoolean(DefineMethodFactory.HIDE_LIST_STATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();
        if (handler != null) {
            Message message = handler.obtainMessage(HandlerExtension.METHODS.HIDE_LIST.
                    ordinal());
            Bundle bundle = new Bundle();
            bundle.putInt(DefineMethodFactory.FRAGMENT, mFragment);
            bundle.putBoolean(DefineMethodFactory.HIDE_LIST_STATE, mState);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
