/*
 * Asks for a video to be played by writing an open_video request through the service, with the
 * video's id under _id.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenVideoCommand extends AbstractCommand {

	private long mVideoId;

	public OpenVideoCommand(NewService s, long videoId) {
		super(s);
		mVideoId = videoId;
	}

	@Override
	public void run() {
		JSONObject jsonRequest = JsonFactory.createRequest("open_video");
		JsonFactory.addParams(jsonRequest, "_id", mVideoId);
		mService.write(jsonRequest.toString());
	}

}
