/*
 * Combines two server connectors, one direct and one advertised over JmDNS, behind a single
 * SocketProcessor by forwarding start, stop and write to both, always direct first. Each delegate
 * call has its own try block, so a Throwable from the direct connector is reported through ACRA
 * and the JmDNS connector is still called.
 */
package com.android.HandySmartTv.network;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.SocketProcessor;

import org.acra.ACRA;

public class ServerGeneralConnector extends SocketProcessor {
	
	/**
	 * Both delegates are built in the constructor, so they exist before any of the forwarding
	 * methods can run.
	 */
	private ServerDirectConnector mDirectConnector;
	private ServerJmDNSConnector mJmDNSConnector;
	public ServerGeneralConnector(NewService service){
		super(service);
		
		mDirectConnector = new ServerDirectConnector(service);
		mJmDNSConnector = new ServerJmDNSConnector(service);
	}
	
	
	@Override
	public void initConnection() {
		try {
			mDirectConnector.initConnection();	
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		try {
			mJmDNSConnector.initConnection();	
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		
	}

	@Override
	public void finishConnection() {
		try {
			mDirectConnector.finishConnection();	
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		
		try {
			mJmDNSConnector.finishConnection();	
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		
	}


	/**
	 * The same text goes to both connectors, so a client reached through either one receives it; a
	 * failure in one does not stop the other.
	 */
	@Override
	public void write(String text) {
		try {
			mDirectConnector.write(text);
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		
		try {
			mJmDNSConnector.write(text);
		   } catch (Throwable e) {
		      ACRA.getErrorReporter().handleException(e);
		   }
		
	}

}
