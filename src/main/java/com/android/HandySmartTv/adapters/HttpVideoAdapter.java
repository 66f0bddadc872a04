/*
 * Fills a grid with videos from HttpVideosLoader. Each grid_item_video cell shows a placeholder,
 * the video name in the theme's text colour, and a thumbnail that the shared ImageLoader fetches
 * from the base address with a query naming the video's ID. The constructor sets up that loader
 * singleton with its default configuration, and updateData replaces the whole list and notifies
 * the grid.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.HandySmartTv.loaders.HttpVideosLoader;
import com.android.HandySmartTv.tools.SmartApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class HttpVideoAdapter extends BaseAdapter {

	private List<HttpVideosLoader.VideoData> videoDatas = new ArrayList<HttpVideosLoader.VideoData>();
	private LayoutInflater layoutInflater;
	/**
	 * Base address that every thumbnail request is appended to.
	 */
	private String adress;

	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;
	
	public HttpVideoAdapter(Context context, String adress) {
		layoutInflater = LayoutInflater.from(context);
		this.adress = adress;
		
		config = ImageLoaderConfiguration.createDefault(context);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return videoDatas.size();
	}

	@Override
	public HttpVideosLoader.VideoData getItem(int position) {
		return videoDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(List<HttpVideosLoader.VideoData> videoDatas) {
		// Kept by reference as passed; a null list would make getCount throw.
		this.videoDatas = videoDatas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {
		
		final HttpVideosLoader.VideoData videoData = getItem(position);

		View newView = viewItem;
		if (newView == null) {
			newView = layoutInflater.inflate(R.layout.grid_item_video, parent, false);
		}
		
		ImageView iv = (ImageView)newView.findViewById(R.id.thumbImageVideo);
		// Reset to the placeholder, so a reused cell does not show the previous video's thumbnail
		// while the new one loads.
		iv.setImageResource(R.drawable.preview);
		
		TextView name = (TextView)newView.findViewById(R.id.videoName);
		if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
			name.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.white));
		}else {
			name.setTextColor(SmartApplication.getInstance().getApplicationContext().getResources().getColor(R.color.black));
			}
		name.setText(videoData.name);
		
		// With an ID of 7 the request is the address followed by
		// "?method=getThumbnailVideo&mediaId=7".
		imageLoader.displayImage(adress + "?method=getThumbnailVideo&mediaId=" + videoData.Id, iv);

		// The tag is the ID value itself, unlike HttpImagesAdapter, which tags a String.
		newView.setTag(videoData.Id);
		
		return newView;
	}
}
