/*
 * Dialog fragment that lists nearby Wi-Fi Direct peers and hands the tapped device to a
 * WiFiDirectSelector. The content view is built once in onCreate, and onCreateDialog reuses it.
 * changeData refreshes the adapter and toggles a progress bar that stays visible while the list is
 * empty. The selector must be set through setWiFiDirectDeviceSelector before the user taps an
 * item.
 */
package com.android.HandySmartTv.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.HandySmartTv.adapters.WiFiDirectDevicesAdapter;
import com.android.HandySmartTv.interfaces.WiFiDirectSelector;

import net.handysmart.android.launcher.R;

/**
 * Dialog that lists Wi-Fi Direct devices to choose from.
 */
public class WiFiDirectDevicesDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = WiFiDirectDevicesDialog.class.getName();

    private WiFiDirectSelector mListener;

    private ListView wifiDevicesList;
    private ProgressBar progressBar;
    /**
     * Created with the fragment, so changeData can take devices even before onCreate runs.
     */
    private WiFiDirectDevicesAdapter mAdapter = new WiFiDirectDevicesAdapter();

    private View dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter.setInflater(LayoutInflater.from(getActivity()));
        // Built here rather than in onCreateDialog, which runs later and only wraps this view in
        // the AlertDialog.
        dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wifi_direct_devices, null);
        wifiDevicesList = (ListView) dialogView.findViewById(R.id.dialog_wifi_devices_list);
        wifiDevicesList.setOnItemClickListener(this);
        progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_wifi_devices_progress);
        wifiDevicesList.setAdapter(mAdapter);
        // The list starts empty, so the spinner shows until devices arrive.
        checkProgressBar();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_device);
        builder.setView(dialogView);
        return builder.create();
    }

    private void checkProgressBar() {
        // The null check lets changeData run before onCreate has found the progress bar.
        if (mAdapter != null && progressBar != null) {
            if (mAdapter.getCount() > 0) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void changeData(WifiP2pDeviceList devices) {
        mAdapter.changeData(devices);
        mAdapter.notifyDataSetChanged();
        checkProgressBar();
    }

    public void setWiFiDirectDeviceSelector(WiFiDirectSelector listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        WifiP2pDevice selectedDevice = (WifiP2pDevice) mAdapter.getItem(index);
        // With no selector set, mListener is null and this throws NullPointerException.
        mListener.connect(selectedDevice);
    }
}
