/*
 * Configures the video page of the pager with its fragment number and titles. Its openGallery
 * ignores its argument and always passes 6 to the base version, and getInstance returns the
 * statically registered instance, registering this one if none is set.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentVideo extends PagerBaseFragment {

	private static PagerFragmentVideo instance;

	@Override
	public int getFragmentNumber() {
		return 1;
	}

	@Override
	final int getTitleResource() {
		return R.string.video;
	}

	@Override
	int getSectionTitleResource() {
		return R.string.free_services;
	}

	@Override
	void openGallery(int fragment) {
		super.openGallery(6);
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
