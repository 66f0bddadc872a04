/*
 * Fills a grid with image thumbnails fetched over HTTP for entries from HttpImagesLoader. The
 * constructor keeps the base address and sets up the shared ImageLoader singleton with its default
 * configuration. getView then asks that loader to fetch each thumbnail from the address plus a
 * query naming the media ID, and tags the cell with the ID as a string.
 */
package com.android.HandySmartTv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.HandySmartTv.loaders.HttpImagesLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import net.handysmart.android.launcher.R;

public class HttpImagesAdapter extends BaseAdapter {

	private List<HttpImagesLoader.ImageData> imageDatas = new ArrayList<HttpImagesLoader.ImageData>();
	private LayoutInflater layoutInflater;
	/**
	 * Base address that every thumbnail request is appended to.
	 */
	private String adress;
	private ImageLoaderConfiguration config;
	private ImageLoader imageLoader;

	public HttpImagesAdapter(Context context, String adress) {
		layoutInflater = LayoutInflater.from(context);
		this.adress = adress;
		
		config = ImageLoaderConfiguration.createDefault(context);
		
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	@Override
	public int getCount() {
		return imageDatas.size();
	}

	@Override
	public HttpImagesLoader.ImageData getItem(int position) {
		return imageDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateData(List<HttpImagesLoader.ImageData> imageDatas) {
		this.imageDatas = imageDatas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View viewItem, ViewGroup parent) {

		final HttpImagesLoader.ImageData imageData = getItem(position);

		View newView = viewItem;
		if (newView == null) {
			newView = layoutInflater.inflate(R.layout.grid_item, parent, false);
		}

		ImageView image = (ImageView) newView.findViewById(R.id.thumbImage);
		// The placeholder is set first, so a reused cell does not keep showing another image while
		// the new thumbnail loads.
		image.setImageResource(R.drawable.preview);
		final long originalId = imageData.Id;
		
		// With an ID of 42 the request goes to the address followed by
		// "?method=getThumbnailImage&mediaId=42".
		imageLoader.displayImage(adress + "?method=getThumbnailImage&mediaId=" + originalId, image);
		
		newView.setTag(String.valueOf(originalId));

		return newView;
	}
}
