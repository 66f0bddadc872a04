/*
 * Fills a grid with image folders received through HttpImagesFoldersLoader, one grid_image_folder
 * cell per entry. updateData replaces the list and notifies the grid. Each cell shows the folder
 * name in the theme's text colour and keeps the folder ID, not the name, as its tag, so code
 * reading a clicked cell gets the ID.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.HandySmartTv.loaders.HttpImagesFoldersLoader;
import com.android.HandySmartTv.tools.SmartApplication;

import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class HttpImageFoldersAdapter extends BaseAdapter {

	private List<HttpImagesFoldersLoader.ImageFoldersData> imageFoldersDatas = new ArrayList<HttpImagesFoldersLoader.ImageFoldersData>();
	
	private LayoutInflater layoutInflater;
	
	public HttpImageFoldersAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return imageFoldersDatas.size();
	}

	@Override
	public HttpImagesFoldersLoader.ImageFoldersData getItem(int position) {
		return imageFoldersDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, valid only for the list currently held.
		return position;
	}
	
	public void updateData(List<HttpImagesFoldersLoader.ImageFoldersData> imageFoldersDatas) {
		// Kept by reference as passed; a null list would make getCount throw.
		this.imageFoldersDatas = imageFoldersDatas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		
		final HttpImagesFoldersLoader.ImageFoldersData imageFoldersData = getItem(position);
		
		View newView = viewItem;
		// Recycled cells are reused; only a missing one is inflated.
		if (newView == null) {
			newView = layoutInflater.inflate(R.layout.grid_image_folder, parent, false);
		}
		
		TextView folder = (TextView) newView.findViewById(R.id.imgFolderName);
		// Only "1" selects white text; any other value gives black.
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			folder.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			folder.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		String name = imageFoldersData.folderName;
		
		newView.setTag(imageFoldersData.folderId);
		folder.setText(name);
		
		return newView;
	}
}
