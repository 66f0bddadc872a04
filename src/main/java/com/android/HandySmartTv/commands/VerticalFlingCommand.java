/*
 * Forwards a vertical fling to the server: run writes a vertical_fling request with the target
 * fragment number and the fling amount.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class VerticalFlingCommand extends AbstractCommand {

	private int mFling;
	private int mFragment;
	
	public VerticalFlingCommand(NewService service, int fling, int fragment) {
		super(service);
		// The fling is doubled once here, so a fling of 15 is sent as 30.
		mFling = fling*2;
		mFragment = fragment;
	}
	
	@Override
	public void run() {
		JSONObject jsonMethod = JsonFactory.createRequest();
        JsonFactory.addParams(jsonMethod, "method", "vertical_fling");
        JsonFactory.addParams(jsonMethod, "fragment", mFragment);
        JsonFactory.addParams(jsonMethod, "fling", mFling);
        mService.write(jsonMethod.toString());

	}

}
