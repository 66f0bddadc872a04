/*
 * Configures the TV channels page of the pager with its fragment number and titles. It keeps one
 * instance in a static field that getInstance returns, registering this fragment first when the
 * field is null.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentChannels extends PagerBaseFragment {

	private static PagerFragmentChannels instance;

	@Override
	public int getFragmentNumber() {
		return 3;
	}

	@Override
	final int getTitleResource() {
		return R.string.tv_channels;
	}
	@Override
	int getSectionTitleResource() {
		return R.string.tv_services;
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
