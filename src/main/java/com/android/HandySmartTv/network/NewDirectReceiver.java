package com.android.HandySmartTv.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Receives the Wi-Fi Direct state changes for the {@link ServerDirectConnector}.
 */
class NewDirectReceiver extends BroadcastReceiver {

	private ServerDirectConnector mConnector;

	/**
	 * @param connector connector that asks for the peers and the connection.
	 */
	public NewDirectReceiver(ServerDirectConnector connector) {
		mConnector = connector;
	}

	/**
	 * @return filter of the Wi-Fi Direct state, peers and connection changes.
	 */
	public IntentFilter getFilter() {
		// The receiver must be registered with this filter, or none of these broadcasts reach it.
		IntentFilter filter = new IntentFilter();
		// State changes are in the filter but onReceive ignores them.
		filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		return filter;
	}

	/**
	 * Changed peers are requested; a connection, once connected, is requested.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			mConnector.requestPeers();
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			// The extra comes with every connection change; a disconnect requests nothing.
			if (networkInfo.isConnected()) {
				mConnector.requestConnectionInfo();
			}
		}
	}
}
