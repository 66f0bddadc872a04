/*
 * Asks for a photo folder to be opened by writing an open_photos_folder request through the
 * service, with the folder name under bucket_display_name.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class OpenPhotosFolderCommand extends AbstractCommand {

	private String mFolderName;

	public OpenPhotosFolderCommand(NewService s,
			String folderName) {
		super(s);
		mFolderName = folderName;
	}

	@Override
	public void run() {

		JSONObject jsonRequest = JsonFactory.createRequest("open_photos_folder");
		JsonFactory.addParams(jsonRequest, "bucket_display_name", mFolderName);
		mService.write(jsonRequest.toString());

	}

}
