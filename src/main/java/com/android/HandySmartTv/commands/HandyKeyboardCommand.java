/*
 * Reports a typed key and the new text selection by writing a key_sent JSON request through the
 * service.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class HandyKeyboardCommand extends AbstractCommand {

	private static final String KEY = "key";
	private static final String START = "start";
	private static final String END = "end";
	
	/**
	 * All three ints are sent unchanged, under the keys key, start and end.
	 */
	private int sentKey;
	private int newSelStart;
	private int newSelEnd;

	public HandyKeyboardCommand(NewService s, int sentKey,
			int newSelStart, int newSelEnd) {
		super(s);
		this.sentKey = sentKey;
		this.newSelStart = newSelStart;
		this.newSelEnd = newSelEnd;
	}

	@Override
	public void run() {
		// The method name is added as an ordinary param here instead of being passed to
		// createRequest, as most other commands do.
		JSONObject jsonObject = JsonFactory.createRequest();
		JsonFactory.addParams(jsonObject, "method", "key_sent");
		JsonFactory.addParams(jsonObject, KEY, sentKey);
		JsonFactory.addParams(jsonObject, START, newSelStart);
		JsonFactory.addParams(jsonObject, END, newSelEnd);

		mService.write(jsonObject.toString());
	}

}
