/*
 * Shows a page with two shortcut grids, each filled from its own cursor loader: the inherited
 * loader and adapter serve the first grid, and a second loader serves the second. onCreateView
 * inflates the layout, points both grids at the same listeners and adds drag auto-scrolling.
 * onActivityCreated restarts the second loader, and onLoadFinished turns its results into a new or
 * refreshed second adapter. Subclasses supply the second section title and each loader.
 */
package com.android.HandySmartTv.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.HandySmartTv.CustomView.ExampleScrollView;
import com.android.HandySmartTv.CustomView.NotScrollableGridView;
import com.android.HandySmartTv.adapters.ShortcutsAdapter;

import net.handysmart.android.launcher.R;

abstract class PagerBaseTwoSectionFragment extends PagerBaseFragment {

	/**
	 * Loader id for the second grid; onLoadFinished and onLoaderReset handle only this id here.
	 */
	protected static final int SECOND_LOADER_ID = 2;
	private ShortcutsAdapter mSecondAdapter;

	private Button mContolBtn2;
	

	private NotScrollableGridView mSecondGridView;

	abstract int getSecondSectionTitleResource();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.base_two_section_fragment, container, false);

		TextView title = (TextView) v.findViewById(R.id.fragmentTitle);
		title.setText(getTitleResource());

		mLogoImageBtn = (ImageButton) v.findViewById(R.id.mainItemImage);
		mLogoTextView = (TextView) v.findViewById(R.id.mainItemText);
		mRootScroll = (ExampleScrollView) v.findViewById(R.id.rootScrollView);
		mRootScroll.setOnFlingListener(this);
		mGridView = (NotScrollableGridView) v.findViewById(R.id.shortcutsGrid1);
		mSecondGridView = (NotScrollableGridView) v
				.findViewById(R.id.shortcutsGrid2);
		mContolBtn = (Button) v.findViewById(R.id.showAllButton1);
		mContolBtn2 = (Button) v.findViewById(R.id.showAllButton2);

		// Both grids report to this fragment, so its handlers receive clicks from either grid.
		mGridView.setOnItemClickListener(this);
		mSecondGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		mSecondGridView.setOnItemLongClickListener(this);
		mGridView.setOnItemSelectedListener(this);
		mSecondGridView.setOnItemSelectedListener(this);
		
		mLogoImageBtn.setNextFocusUpId(R.id.smallSearchButton);

		TextView firstSectionTitle = (TextView) v
				.findViewById(R.id.firstSectionTitle);
		firstSectionTitle.setText(getSectionTitleResource());
		TextView secondSectionTitle = (TextView) v
				.findViewById(R.id.secondSectionTitle);
		secondSectionTitle.setText(getSecondSectionTitleResource());

		LinearLayout rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
		// Auto-scrolls the root scroll view while a dragged icon nears its top or bottom edge.
		rootLayout.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View view, DragEvent event) {

				switch (event.getAction()) {

				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;

				case DragEvent.ACTION_DROP:

					break;

				case DragEvent.ACTION_DRAG_LOCATION:

					DisplayMetrics displaymetrics = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay()
							.getMetrics(displaymetrics);
					int height = displaymetrics.heightPixels;

					int scrollYCoord = mRootScroll.getScrollY();
					int eventY = Math.round(event.getY());
					// Event y is relative to the root layout, so the layout's offset is added;
					// with event y 400, layout y 0 and scrollY 300, iconDetaY becomes 100.
					int iconY = eventY
							+ Math.round(view.getY());
					int iconDetaY = iconY - scrollYCoord; // real y coordinate
															// on screen
					mRootScroll.setSmoothScrollingEnabled(true);

					// Within 200 px of the top and in the upper half of the display, scroll up 100
					// px; iconDetaY 100 on a 1080 px display meets both tests. Each location event
					// can repeat the step while the icon stays near the edge.
					if (iconDetaY < 200 && iconDetaY < height / 2) {
						mRootScroll.smoothScrollBy(0, -100);
					}
					// Near the bottom edge and in the lower half, scroll down by 100 px.
					if (iconDetaY + 200 > mRootScroll.getHeight() && iconDetaY > height / 2) {
						mRootScroll.smoothScrollBy(0, 100);
					}
					break;
				default:
					break;

				}

				// Returning true for every event, drag start included, keeps this listener
				// receiving location events for the whole drag.
				return true;

			}
		});
		
		processGallerySection(v);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Destroying first makes initLoader build a new loader through onCreateLoader instead of
		// reattaching an existing one. Clearing the adapter makes onLoadFinished create a fresh
		// one for this view's grid.
		getLoaderManager().destroyLoader(SECOND_LOADER_ID);
		mSecondAdapter = null;
		getLoaderManager().initLoader(SECOND_LOADER_ID, null, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getLoaderManager().destroyLoader(SECOND_LOADER_ID);
	}

	private String getAddress() {
		String address = "";
		if (mService != null && mService.getAddress() != null) {
			address = "http://" + mService.getAddress() + ":8089";
		}
		return address;
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		// The base class sees every result first; only the second id is handled here.
		switch (loader.getId()) {
		case SECOND_LOADER_ID:

			// The first result builds the adapter with the second show-all button, and later
			// results swap in the new cursor.
			if (mSecondAdapter == null) {

				mSecondAdapter = new ShortcutsAdapter(this, cursor,
						mContolBtn2, getActivity());

			} else {
				mSecondAdapter.changeCursor(cursor);
			}
			mSecondGridView.setAdapter(mSecondAdapter);
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		super.onLoaderReset(loader);
		switch (loader.getId()) {
		case SECOND_LOADER_ID:
			mSecondAdapter.changeCursor(null);
			break;

		default:
			break;
		}
	}

	@Override
	public abstract Loader<Cursor> onCreateLoader(int id, Bundle args);

}
