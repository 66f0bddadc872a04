/*
 * Sends a SHOW_AD message with no data to the activity handler when one is available; nothing
 * happens when the service returns no handler.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.Constants;

/**
 * Command class handles display ad by sending a message to the activity handler.
 */

public class ShowAdCommandReceive extends AbstractReceiveCommand implements Constants {

    public ShowAdCommandReceive(NewService service) {
        super(service);
    }

    @Override
    public void run() {

        Handler handler = mService.getActivityHandler();

        if (handler != null) {
            // The message's what is the ordinal of SHOW_AD, so the receiving handler must map
            // ordinals back using the same METHODS order.
            Message message = handler.obtainMessage(HandlerExtension.METHODS.SHOW_AD.ordinal());
            message.sendToTarget();
        }
    }
}
