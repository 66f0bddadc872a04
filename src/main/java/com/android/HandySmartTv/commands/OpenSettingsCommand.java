/*
 * Writes a settings request with no params through the service; the method name is added as a
 * param rather than through createRequest.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenSettingsCommand extends AbstractCommand {

	public OpenSettingsCommand(NewService s) {
		super(s);
	}

	@Override
	public void run() {

		JSONObject jsonObject = JsonFactory.createRequest();
		JsonFactory.addParams(jsonObject, "method", "settings");
		mService.write(jsonObject.toString());
	}

}
