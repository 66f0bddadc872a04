/*
 * Wi-Fi Direct connector that asks to become the group owner and opens sockets once a group forms.
 * initConnection registers the broadcast receiver, creates the channel and starts peer discovery.
 * Peer lists come back through onPeersAvailable and connection details through
 * onConnectionInfoAvailable. That callback picks the server or client socket worker by the
 * device's role. finishConnection reverses these steps and removes the group.
 */
package com.android.HandySmartTv.network;

import android.content.Context;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.tools.Constants;

/**
 * Wi-Fi Direct connector that prefers to become the group owner.
 *
 */
class ServerDirectConnector extends SocketProcessor
        implements Constants, WifiP2pManager.ActionListener,
        WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener {

    protected WifiP2pManager.Channel channel;

    protected WifiP2pDeviceList mPeers;

    /**
     * Field initializers run after the SocketProcessor constructor, so mService is already set
     * here.
     */
    protected WifiP2pManager manager = (WifiP2pManager)
            mService.getSystemService(Context.WIFI_P2P_SERVICE);

    private NewDirectReceiver receiver = new NewDirectReceiver(this);

    public ServerDirectConnector(NewService service) {
        super(service);
    }

    @Override
    public void onFailure(int reason) {
        Log.d("smart-tv", "Discovery with error " + reason);
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo p2pInfo) {
        mService.setDialogAvailability(false);
        mAddress = p2pInfo.groupOwnerAddress;
        // The group owner uses a server worker. A member of a formed group connects as a client to
        // the owner's address, reading on 1234 and writing on 1235. With no group formed, no
        // worker is created.
        if (p2pInfo.groupFormed && p2pInfo.isGroupOwner) {
            mSocketWorker = new ServerSocketWorker(this, 1235, 1234);
        } else if (p2pInfo.groupFormed) {
            mSocketWorker = new ClientSocketWorker(this, mAddress, 1234, 1235, mService);
        }
        mService.setSyncedStatus(NewService.State.CONNECTED);
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peerList) {
        mPeers = peerList;
        // Only tells the service that state changed; the peer list itself is read from mPeers.
        mService.notifyStateChanged();
    }

    public void requestPeers() {
        if (manager != null) {
            // here we get callback function onPeersAvailable
            manager.requestPeers(channel, this);
        }
    }

    public void connect(WifiP2pDevice device) {
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.deviceAddress;
        // GROUP_OWNER_INTENT_MAX asks the framework to make this device the group owner; WPS
        // push-button setup is used.
        config.groupOwnerIntent = WifiP2pConfig.GROUP_OWNER_INTENT_MAX;
        config.wps.setup = WpsInfo.PBC;
        manager.connect(channel, config, null);
    }

    public void requestConnectionInfo() {
        manager.requestConnectionInfo(channel, this);
    }

    private void disconnect() {
        manager.removeGroup(channel, this);
    }

    /**
     * Register the broadcast receiver for getting
     * information from system via intents about its state.
     * Then initialize the channel to interact with the manager.
     * Then start discover peers from system.
     */
    @Override
    public void initConnection() {
        // The receiver is registered before discovery starts, so Wi-Fi Direct broadcasts produced
        // by discovery are received.
        mService.registerReceiver(receiver, receiver.getFilter());
        channel = manager.initialize(mService, mService.getMainLooper(), null);
        manager.discoverPeers(channel, this);
    }

    @Override
    public void finishConnection() {
        // The inherited teardown runs first, then the group is removed and the receiver
        // unregistered, the reverse of initConnection.
        super.finishConnection();
        disconnect();
        mService.unregisterReceiver(receiver);
        mPeers = null;
    }

}
