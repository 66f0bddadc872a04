/*
 * Lists audio folders received through HttpAudioFoldersLoader, one folder_line row per entry.
 * updateData swaps the whole list and notifies the view. Each row shows the last segment of the
 * folder path, coloured for the theme, and keeps the full path as its tag.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.HandySmartTv.loaders.HttpAudioFoldersLoader;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class HttpAudioFoldersAdapter extends BaseAdapter
{
	private List<HttpAudioFoldersLoader.AudioFoldersData> audioFoldersData = new ArrayList<HttpAudioFoldersLoader.AudioFoldersData>();
	
	private LayoutInflater layoutInflater;

	
	public HttpAudioFoldersAdapter(Context context)
	{
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		return audioFoldersData.size();
	}

	@Override
	public HttpAudioFoldersLoader.AudioFoldersData getItem(int position)
	{
		return audioFoldersData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions double as IDs, so they are valid only for the list currently held.
		return position;
	}
	
	public void updateData(List<HttpAudioFoldersLoader.AudioFoldersData> audioFoldersData)
	{
		// Held by reference as passed; a null list would make getCount throw.
		this.audioFoldersData = audioFoldersData;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent)
	{
		
		final HttpAudioFoldersLoader.AudioFoldersData audioItemFoldersData = getItem(position);
		
		View newView = viewItem;
		if (newView == null) {
			newView = layoutInflater.inflate(R.layout.folder_line, parent, false);
		}
		
		TextView folderName = (TextView) newView.findViewById(R.id.folderName);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			folderName.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			folderName.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		String path = audioItemFoldersData.folderName;
		
		// split drops trailing empty strings, so "/music/rock" and "/music/rock/" both show
		// "rock"; an empty path shows an empty name.
		String[] arname= path.split("/");
		String name=arname[arname.length-1];
		folderName.setText(name);
		// The tag keeps the full path, not the shortened name shown.
		newView.setTag(path);
		
		return newView;
	}
}
