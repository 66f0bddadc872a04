/*
 * Callback asked to connect to a chosen Wi-Fi Direct peer device.
 */
package com.android.HandySmartTv.interfaces;

import android.net.wifi.p2p.WifiP2pDevice;

public interface WiFiDirectSelector {
    public void connect(WifiP2pDevice device);
}
