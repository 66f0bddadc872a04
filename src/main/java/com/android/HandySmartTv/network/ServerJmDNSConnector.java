/*
 * Advertises a TCP service over multicast DNS on the device's Wi-Fi address, then opens a
 * ServerSocketWorker for clients. initConnection does this on a background thread, so mJmDNS and
 * mSocketWorker stay null until that thread finishes or if it fails. write and finishConnection
 * check for null and skip whatever was not created. finishConnection dereferences mThread, so it
 * expects initConnection to have run first.
 */
package com.android.HandySmartTv.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.tools.InetAddressFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

class ServerJmDNSConnector extends SocketProcessor {
	private final String SERVICE_NAME = "SmartTvCommunication";
	/**
	 * Service type under which the service is registered; it is public so other code can use the
	 * same type string.
	 */
	public static final String TYPE = "_smarttv._tcp.local.";
	private JmDNS mJmDNS;
	private Thread mThread;
	
	public ServerJmDNSConnector(NewService service) {
		super(service);
	}

	@Override
	public void write(String text) {
		if (mSocketWorker!=null) mSocketWorker.write(text);		
	}

	@Override
	public void initConnection() {
		
		// Blocking network setup runs here rather than on the caller's thread.
		mThread = new Thread(){
			@Override
			public void run() {
				try {
					WifiManager wifi = (WifiManager)mService.getSystemService(
							Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					// The Wi-Fi address arrives as an int and is turned into an InetAddress, so
					// JmDNS binds to that interface.
					InetAddress addr =  InetAddressFactory.defineAddress(
							wifiInfo.getIpAddress());
										
					mJmDNS = JmDNS.create(addr);
					
					// The advertised port 1236 is the worker's writing port below, so a client
					// that resolves the service connects to the socket that receives written text;
					// clients send to port 1237.
					ServiceInfo serviceInfo =ServiceInfo.create(TYPE, SERVICE_NAME, 
							1236, SERVICE_NAME);
					mJmDNS.registerService(serviceInfo);
					mSocketWorker = new ServerSocketWorker(ServerJmDNSConnector.this, 
						1237, 1236);
						
					
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
		
		
	}

	@Override
	public void finishConnection() {
		// mJmDNS is still null if setup has not finished or threw.
		if (mJmDNS!=null){
			mJmDNS.unregisterAllServices();
			try {
				mJmDNS.close();
			} catch (IOException e) {}
		}
		mThread.interrupt();
		if (mSocketWorker!=null) mSocketWorker.close();
	}

}
