/*
 * Configures the games page of the pager with its number and titles. getInstance returns the
 * instance held in a static field, registering this fragment when the field is empty.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentGame extends PagerBaseFragment {

	private static PagerFragmentGame instance;

	@Override
	public int getFragmentNumber() {
		return 4;
	}

	@Override
	final int getTitleResource() {
		return R.string.games;
	}

	@Override
	int getSectionTitleResource() {
		return R.string.my_games;
	}

	@Override
	protected void createInstance() {
		instance = this;
	}

	@Override
	protected void deleteInstance() {
		instance = null;
	}

	@Override
	public PagerBaseFragment getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
}
