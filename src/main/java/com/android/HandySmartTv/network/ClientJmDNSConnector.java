/*
 * Finds the peer over multicast DNS by listening for _smarttv._tcp.local. services on the Wi-Fi
 * interface address, then connects sockets to the first IPv4 address found. initConnection does
 * the JmDNS setup on its own thread. The listener, run from JmDNS callbacks, sets the inherited
 * mAddress and mSocketWorker. finishConnection removes the listener, closes JmDNS, interrupts the
 * thread, closes the worker and reports DISCONNECTED. write drops commands until a worker exists.
 */
package com.android.HandySmartTv.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.tools.InetAddressFactory;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * Connector that finds the other side using JmDNS.
 *
 */
public class ClientJmDNSConnector extends SocketProcessor {

    private JmDNS mJmDNS;

    private Thread mThread;

    private ServiceListener mServiceListener;

    public ClientJmDNSConnector(NewService service) {
        super(service);
    }

    @Override
    public void initConnection() {
        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    WifiManager wifiManager =
                            (WifiManager) mService.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The integer IP from WifiInfo is turned into an address so JmDNS binds to the
                    // Wi-Fi interface.
                    InetAddress iaddr = InetAddressFactory.defineAddress(wifiInfo.getIpAddress());
                    mJmDNS = JmDNS.create(iaddr);
                    // The listener is stored in mServiceListener so the same instance can be
                    // removed both here and in finishConnection.
                    mJmDNS.addServiceListener("_smarttv._tcp.local.", mServiceListener = new ServiceListener() {
                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            ServiceInfo serviceInfoAdding =
                                    mJmDNS.getServiceInfo(event.getType(), event.getName());
                            if (serviceInfoAdding!=null && serviceInfoAdding.getInet4Addresses().length > 0) {
                                // The listener is removed before connecting, so only the first
                                // service with an IPv4 address is used and later announcements
                                // create no extra workers.
                                mJmDNS.removeServiceListener("_smarttv._tcp.local.", mServiceListener);
                                Inet4Address[] inet4Addresses = serviceInfoAdding.getInet4Addresses();
                                mAddress = inet4Addresses[0];
                                // Reads on port 1236 and writes on port 1237, with the service
                                // receiving connection state changes.
                                mSocketWorker = new ClientSocketWorker(
                                        ClientJmDNSConnector.this, mAddress, 1236, 1237, mService);
                            }
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {

                        }

                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            // Asks for the resolved service details with a 1 ms timeout.
                            mJmDNS.requestServiceInfo(event.getType(), event.getName(), 1L);
                        }
                    });
                } catch (Throwable t) {
                    // Any failure while reaching Wi-Fi or creating JmDNS reports the connection as
                    // DISCONNECTED.
                    mService.setSyncedStatus(NewService.State.DISCONNECTED);
                }
            }
        };
        mThread.start();
    }

    @Override
    public void finishConnection() {
        if (mJmDNS != null) {
            mJmDNS.removeServiceListener("_smarttv._tcp.local.", mServiceListener);
            try {
                mJmDNS.close();
            } catch (IOException ignored) {
            }
        }
        mThread.interrupt();
        if (mSocketWorker != null) {
            mSocketWorker.close();
        }
        if (mService != null) {
            mService.setSyncedStatus(NewService.State.DISCONNECTED);
        }
    }

    @Override
    public void write(String command) {
        if (mSocketWorker != null) {
            mSocketWorker.write(command);
        }
    }

}
