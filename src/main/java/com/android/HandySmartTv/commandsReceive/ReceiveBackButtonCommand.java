/*
 * Sends an empty BACK_BUTTON message to the activity handler when a handler is present.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

public class ReceiveBackButtonCommand extends AbstractReceiveCommand {

    /**
     * Back button initialization constructor
     * @param service server service.
     */
    public ReceiveBackButtonCommand(NewService service) {
        super(service);
    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();

        if (handler != null) {
            // The message carries only the enum ordinal as its what code, so the receiving handler
            // must decode ordinals of the same HandlerExtension.METHODS enum.
            Message message = handler.obtainMessage(HandlerExtension.METHODS.BACK_BUTTON.ordinal());
            message.sendToTarget();
        }
    }
}
