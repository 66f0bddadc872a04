/*
 * Reports a horizontal page change by writing a scrolled_horizontal request through the service.
 * The request carries the new and previous fragment, the realNum value and the tablet flag.
 */
package com.android.HandySmartTv.commands;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.JsonFactory;

import org.json.JSONObject;

public class HorizontalScrollCommand extends AbstractCommand {

    private static final String REAL = "real";
    private static final String KEY = "key";
	private static final String PREV = "prev";
	private static final String TABLET = "tablet";
	
	private int currentFragment;
	private int previousFragment;
	private boolean tablet;
	private int realNum;

	/**
	 * The argument order is current, previous, realNum, tablet, so realNum comes before the
	 * boolean even though the fields are assigned in another order.
	 */
	public HorizontalScrollCommand(NewService s, int currentFragment,
			int previousFragment, int realNum, boolean tablet) {
		super(s);

		this.currentFragment = currentFragment;
		this.previousFragment = previousFragment;
		this.tablet = tablet;
		this.realNum = realNum;
	}

	@Override
	public void run() {
		JSONObject jsonObject = JsonFactory.createRequest();
		JsonFactory.addParams(jsonObject, "method", "scrolled_horizontal");
		// The current fragment goes out under key, the previous one under prev, and realNum under
		// real.
		JsonFactory.addParams(jsonObject, KEY, currentFragment);
		JsonFactory.addParams(jsonObject, PREV, previousFragment);
		JsonFactory.addParams(jsonObject, TABLET, tablet);
		JsonFactory.addParams(jsonObject, REAL, realNum);

		mService.write(jsonObject.toString());
	}

}
