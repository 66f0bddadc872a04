/*
 * Handler that passes each message it receives on to the processor set by setInHandlerProcessor,
 * if one is set; METHODS is a list of named constants.
 */
package com.android.HandySmartTv.controller;

import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.interfaces.InHandlerProcessor;

public class HandlerExtension extends Handler {
	private InHandlerProcessor mProcessor;
	
	public static enum METHODS {
		HOR_SCROLL, VER_FLING, HIDE_LIST, OPEN_IMAGE_FOLDER, SHOW_AD, BACK_BUTTON, 
		OPEN_IMAGE, SCROLL_GALLERY, OPEN_AUDIO_FOLDER, SCROLL_AUDIO_FOLDERS, 
		SCROLL_AUDIO_FILES, OPEN_FRAGMENT, OPEN_URL, OPEN_SEARCH, OPEN_BROWSER, DELETE_APP
	}

	public void setInHandlerProcessor(InHandlerProcessor processor) {
		this.mProcessor = processor;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// An IllegalStateException from the processor is only printed, so handleMessage returns
		// normally; messages that arrive before a processor is set do nothing.
		try {
			if (mProcessor != null) {
				mProcessor.handleMessage(msg);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
