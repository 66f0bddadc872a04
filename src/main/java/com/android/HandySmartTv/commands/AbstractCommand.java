/*
 * Base for commands bound to a service: launch hands the command to the service's handleCommand
 * with true, and each subclass supplies run.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;

public abstract class AbstractCommand implements Runnable, CommandsConstants{
	
	protected NewService mService;
	
	protected AbstractCommand(NewService s){
		mService = s;
	}
	
	public void launch(){
		mService.handleCommand(this, true);
	}
	
	public abstract void run();
}
