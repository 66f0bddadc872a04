/*
 * Configures the shops page of the pager with its fragment number, page title and section title. A
 * static field holds one registered instance, which getInstance returns, registering this fragment
 * when none is set.
 */
package com.android.HandySmartTv.fragments;

import net.handysmart.android.launcher.R;

public class PagerFragmentShops extends PagerBaseFragment {
	
		private static PagerFragmentShops instance;

		@Override
		public int getFragmentNumber() {
			return 7;
		}

		@Override
		final int getTitleResource() {
			return R.string.shops;
		}

		@Override
		int getSectionTitleResource() {
			return R.string.my_shops;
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
