package com.android.HandySmartTv.commandsReceive;

import com.android.HandySmartTv.commands.AbstractCommand;
import com.android.HandySmartTv.commands.CommandsConstants;
import com.android.HandySmartTv.controller.NewService;

/**
 * Receive command abstract class
 */
abstract class AbstractReceiveCommand extends AbstractCommand implements
        CommandsConstants {
    /**
     * Receive command construct
     * @param service server service.
     */
    AbstractReceiveCommand(NewService service) {
        // The service is handed to AbstractCommand; every receive command below reaches it as
        // mService.
        super(service);
    }
}
