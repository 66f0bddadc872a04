/*
 * Reports the first visible item of the gallery by writing a scroll_gallery request through the
 * service.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class ScrollGalleryCommand extends AbstractCommand {

	private int firstVisibleItem;

	public ScrollGalleryCommand(NewService s, int
			firstVisibleItem) {
		super(s);
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void run() {

		JSONObject jsonRequest = JsonFactory.createRequest("scroll_gallery");
		JsonFactory.addParams(jsonRequest, "first_item", firstVisibleItem);
		mService.write(jsonRequest.toString());
	}


    /**
     * Passes false to handleCommand instead of the base launch's true, like the other scroll
     * commands.
     */
    @Override
    public void launch(){
        mService.handleCommand(this, false);
    }

}
