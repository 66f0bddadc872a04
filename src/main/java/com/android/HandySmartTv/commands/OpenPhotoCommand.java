/*
 * Asks for one photo to be shown by writing an open_photo request through the service, with the
 * photo's id under _id.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenPhotoCommand extends AbstractCommand {

	private long id;
	
	public OpenPhotoCommand(NewService s, long id) {
		super(s);
		this.id = id;
	}

	@Override
	public void run() {

		JSONObject jsonRequest = JsonFactory.createRequest("open_photo");
		JsonFactory.addParams(jsonRequest, "_id", id);
		mService.write(jsonRequest.toString());

	}

}
