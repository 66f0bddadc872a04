/*
 * Lists audio files received through HttpAudioFilesLoader, one item_line row per entry, with the
 * entry's name as both text and tag and the text coloured for the current theme. The list starts
 * empty and updateData swaps it whole, then notifies the list so it redraws; rows reuse recycled
 * views.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.HandySmartTv.loaders.HttpAudioFilesLoader;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class HttpAudioFilesAdapter extends BaseAdapter {

	private List<HttpAudioFilesLoader.AudioFilesData> audioFilesData = new ArrayList<HttpAudioFilesLoader.AudioFilesData>();
	
	private LayoutInflater layoutInflater;

	
	public HttpAudioFilesAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return audioFilesData.size();
	}

	@Override
	public HttpAudioFilesLoader.AudioFilesData getItem(int position) {
		return audioFilesData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are just positions, so they change whenever updateData replaces the list.
		return position;
	}
	
	public void updateData(List<HttpAudioFilesLoader.AudioFilesData> audioFilesData) {
		// The caller's list is kept by reference, not copied, so later changes to it show up here;
		// a null list would make getCount throw.
		this.audioFilesData = audioFilesData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		
		final HttpAudioFilesLoader.AudioFilesData audioItemFilesData = getItem(position);
		
		View newView = viewItem;
		// Inflation happens only when no recycled row is given.
		if (newView == null) {
			newView = layoutInflater.inflate(R.layout.item_line, parent, false);
		}
		
		TextView file = (TextView) newView.findViewById(R.id.itemName);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			file.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			file.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		
		String name = audioItemFilesData.name;
		newView.setTag(name);
		file.setText(name);
		
		return newView;
	}
}
