/*
 * Reports that the list in one fragment was expanded or collapsed. It writes a hide_list_state
 * request through the service, carrying the fragment number and the new state.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class HideListCommand extends AbstractCommand {

	private boolean mNewExpandState;
	private int mFragmentNumber;
	
	public HideListCommand(NewService s, int fragment,
			boolean newExpandState) {
		super(s);
		mFragmentNumber = fragment;
		mNewExpandState = newExpandState;
	}

	@Override
	public void run() {
		JSONObject jsonObject = JsonFactory.createRequest("hide_list_state");
		JsonFactory.addParams(jsonObject, "fragment", mFragmentNumber);
		// The boolean state is sent under the same key as the method name.
		JsonFactory.addParams(jsonObject, "hide_list_state", mNewExpandState);
		
		mService.write(jsonObject.toString());
	}

}
