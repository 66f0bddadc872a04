/*
 * Configures the music page of the pager with its fragment number and titles. Its openGallery
 * ignores its argument and always passes 8 to the base version, and getInstance returns the
 * statically registered instance, registering this one if none is set.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentAudio extends PagerBaseFragment {

	private static PagerFragmentAudio instance;

	@Override
	public int getFragmentNumber() {
		return 6;
	}

	@Override
	final int getTitleResource() {
		return R.string.music;
	}

	@Override
	int getSectionTitleResource() {
		return R.string.music_apps;
	}

	@Override
	void openGallery(int fragment) {
		super.openGallery(8);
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
