/*
 * Backs a list view with the Wi-Fi Direct peers found. changeData copies the peers into a fresh
 * list, and getView inflates the platform's one-line row and shows each device's name. setInflater
 * must be called before the first row is built, because getView uses the inflater whenever no
 * recycled view is given.
 */
package com.android.HandySmartTv.adapters;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the Wi-Fi Direct devices found, one row with the device name each.
 */
public class WiFiDirectDevicesAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<WifiP2pDevice> mDevices = new ArrayList<WifiP2pDevice>();

	public void setInflater(LayoutInflater inflater) {
		mInflater = inflater;
	}

	/**
	 * Replaces the listed devices; null means no devices were found.
	 */
	public void changeData(WifiP2pDeviceList devices) {
		// Each call builds a new list instead of clearing the old one, and a null argument leaves
		// it empty, so getCount returns 0.
		mDevices = new ArrayList<WifiP2pDevice>();
		if (devices != null) {
			mDevices.addAll(devices.getDeviceList());
		}
	}

	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(mDevices.get(position).deviceName);
		return view;
	}
}
