/*
 * Stands in for WifiP2pManager under Robolectric so the app's Wi-Fi Direct calls can run in a test
 * JVM. Discovery calls and peer requests answer through the main looper. initialize and connect
 * defer to the shadow but record their channel and config. These are kept in public static fields
 * shared by every instance.
 */
package com.android.HandySmartTv.host;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The host's part of Wi-Fi Direct: Robolectric's shadow, plus the discovery calls it leaves
 * to the system (discovery succeeds; a peer request answers with the peers in range).
 */
@Implements(WifiP2pManager.class)
public class P2pHost extends ShadowWifiP2pManager {
	public static WifiP2pManager.Channel channel;
	/**
	 * Read only when the posted callback runs, so replacing it before the main looper runs still
	 * takes effect.
	 */
	public static WifiP2pDeviceList peers = new WifiP2pDeviceList();
	public static WifiP2pConfig connected;

	@Implementation
	@Override
	protected WifiP2pManager.Channel initialize(Context context, Looper looper,
			WifiP2pManager.ChannelListener listener) {
		return channel = super.initialize(context, looper, listener);
	}

	@Implementation
	protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
		// Posted to the main looper, so the listener runs after this call returns, never inside
		// it.
		new Handler(Looper.getMainLooper()).post(l::onSuccess);
	}

	@Implementation
	protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
		new Handler(Looper.getMainLooper()).post(l::onSuccess);
	}

	@Implementation
	protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener l) {
		new Handler(Looper.getMainLooper()).post(() -> l.onPeersAvailable(peers));
	}

	@Implementation
	@Override
	protected void connect(WifiP2pManager.Channel c, WifiP2pConfig config,
			WifiP2pManager.ActionListener l) {
		// Keeps only the latest config; each connect overwrites the previous one.
		connected = config;
		super.connect(c, config, l);
	}
}
