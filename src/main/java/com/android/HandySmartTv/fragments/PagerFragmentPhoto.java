/*
 * Configures the photo page of the pager with its fragment number and titles. Its openGallery
 * ignores its argument and always passes 7 to the base version, and getInstance returns the
 * statically registered instance, registering this one if none is set.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentPhoto extends PagerBaseFragment {

	private static PagerFragmentPhoto instance;

	@Override
	public int getFragmentNumber() {
		return 5;
	}

	@Override
	final int getTitleResource() {
		return R.string.galleries;
	}

	@Override
	int getSectionTitleResource() {
		return R.string.photo_apps;
	}

	@Override
	void openGallery(int fragment) {
		super.openGallery(7);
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
