/*
 * Wi-Fi Direct variant that asks for the lowest group owner intent, so the other device is
 * favoured as group owner. It stops peer discovery once connection info arrives and exposes the
 * last peer list received.
 */
package com.android.HandySmartTv.network;

import android.annotation.TargetApi;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Build;

import com.android.HandySmartTv.controller.NewService;

import org.acra.ACRA;

/**
 * Wi-Fi Direct connector that does not try to become the group owner.
 *
 */
public class DirectConnector extends ServerDirectConnector {

    public DirectConnector(NewService service) {
        super(service);
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
        super.onConnectionInfoAvailable(p2pInfo);
        stopDiscoveryAfterConnection();
    }

    @Override
    public void connect(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // GROUP_OWNER_INTENT_MIN asks the framework to let the peer own the group. The parent uses
        // GROUP_OWNER_INTENT_MAX instead.
        config.groupOwnerIntent = WifiP2pConfig.GROUP_OWNER_INTENT_MIN;
        config.wps.setup = WpsInfo.PBC;
        manager.connect(channel, config, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void stopDiscoveryAfterConnection(){
        // stopPeerDiscovery exists only from Jelly Bean on, so older systems keep discovering. Any
        // error from the call is reported through ACRA rather than thrown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                manager.stopPeerDiscovery(channel, this);
            } catch (Throwable t){
                ACRA.getErrorReporter().handleException(t);
            }
        }
    }

    /**
     * Null until onPeersAvailable first runs, and reset to null by finishConnection.
     */
    public WifiP2pDeviceList getPeersList(){
        return mPeers;
    }
}
