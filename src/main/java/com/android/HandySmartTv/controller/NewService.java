package com.android.HandySmartTv.controller;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.HandySmartTv.commands.AbstractCommand;
import com.android.HandySmartTv.commands.StartToSync;
import com.android.HandySmartTv.commands.StartToSyncCommand;
import com.android.HandySmartTv.commandsReceive.DefineMethodFactory;
import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.network.ClientJmDNSConnector;
import com.android.HandySmartTv.network.ClientSocketWorker;
import com.android.HandySmartTv.network.DirectConnector;
import com.android.HandySmartTv.network.ServerGeneralConnector;
import com.android.HandySmartTv.network.WebServer;
import com.android.HandySmartTv.tools.SmartApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Main service
 * 
 * 
 */
public class NewService extends Service 
	implements ClientSocketWorker.ConnectionCallbackProcessor {

	/**
	 * Available connection states.
	 * 
	 *
	 */
	public static enum State {
		CONNECTED,
		DISCONNECTED,
		DISABLED
	}
	/**
	 * Notifies if there is available dialog (wi-fi direct is enabled)
	 */
	private boolean mDialogAvailableFlag;
	
	/**
	 * Thread pool that runs the queued commands in the background.
	 */
	private ExecutorService mExecutor;
	

	private SocketProcessor mSocketProcessor;
	/**
	 * Normally this Service is used as singleton but to get access to it and its methods 
	 * from activities we create custom binder, here is just getService method
	 */
	private IBinder mBinder;
	
	/**
	 * Web server
	 */
	private WebServer webServer;
	
	/**
	 * Connection state
	 */
	private State mState;

	/**
	 * List that consists all commands that are sent to other device.
	 * This is used in infinite commands loop.
	 * All commands are stored in the list firstly and after this they are used one by one depending on app working flow.
	 */
	private LinkedBlockingDeque<AbstractCommand> mCommandsList;
	
	private Thread mCommandsThread;
	
	private HandlerExtension mHandler;
	
    public void onCreate() {
        super.onCreate();        
        mState = State.DISCONNECTED;
        mCommandsList = new LinkedBlockingDeque<AbstractCommand>();
    	mExecutor = Executors.newCachedThreadPool();
    	mBinder = new NewBinder();  
    	initNetworkConnections();
    	// The handler is created on the thread running onCreate, so its messages are delivered on
    	// that thread's looper.
    	mHandler = new HandlerExtension();
    	initCommandsLoop();
    }
    
    /**
     * Closes the connection, stops the commands loop and the web server.
     */
    @Override    
    public void onDestroy() {
    	super.onDestroy();
    	if (mSocketProcessor != null) {
    		mSocketProcessor.finishConnection();
    	}
    	// Assumes onCreate ran; the thread is only created in initCommandsLoop.
    	mCommandsThread.interrupt();
    	mCommandsThread = null;
    	if (webServer != null) {
    		webServer.stop();
    	}
    }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	 
	/**
	 * EXTERNAL 
	 * Implements connection according to user needs. 
	 * We have 3 main modes:
	 * 1) App is installed on Smart TV device. This device will be server and also starts the web server.
	 * 2) Wi-Fi network by default
	 * 3) Wi-Fi direct
	 */
	public void initNetworkConnections() {
		// Any previous connection and web server are torn down first so re-initialising after a
		// settings change leaves only one active.
		if (mSocketProcessor != null) {
			disconnect();
		}
		if (webServer != null) {
			webServer.stop();
			webServer = null;
		}
		
		// Server mode always creates both a server connector and a web server; client mode has
		// no web server.
		if (SmartApplication.getInstance().isServerMode()) {
			mSocketProcessor = new ServerGeneralConnector(NewService.this);
			webServer = new WebServer(getApplicationContext());
		} else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean wiFiDirectEnabled = prefs.getBoolean("key_wifi_direct", false);
			
			if (wiFiDirectEnabled) {
				mDialogAvailableFlag = true;
				mSocketProcessor = new DirectConnector(NewService.this);
			} else {
				mDialogAvailableFlag = false;
				mSocketProcessor = new ClientJmDNSConnector(NewService.this);
			}
		}

		if (mSocketProcessor != null) {
			mSocketProcessor.initConnection();
		}
		
		if (webServer != null) {
			try {
				webServer.start();	
			} catch (IOException e) {
				Log.w("Httpd", "The server could not start.");
			}
			// Logged even when start failed above.
			Log.w("Httpd", "Web server initialized. " + getAddress());
		}
	}
	
	/**
	 * EXTERNAL 
	 * Write data to the socket.
	 * @param text String data that will be sent to other device
	 */
	public synchronized void write(final String text) {
		// Writes are dropped while no processor exists or the state is DISABLED.
		if (mSocketProcessor != null && getSyncedStatus() != State.DISABLED) {
			mSocketProcessor.write(text);
		}
	}
	
	/**
	 * EXTERNAL 
	 * Handles data that is received from the socket
	 * @param text received data
	 */
	public void read(final String text) {
		DefineMethodFactory.defineMethodFactory(NewService.this, text);
    }

	/**
	 * EXTERNAL 
	 * Putting all commands that should be sent by service to other devices into the list.
	 * @param command command to queue
	 * @param isFirst indicates that command should be executed first or not
	 */
	public void handleCommand(final AbstractCommand command, final boolean isFirst) {
		// isFirst puts the command at the head so the loop runs it before anything already queued.
		if (isFirst) {
			mCommandsList.addFirst(command);
		} else {
			mCommandsList.addLast(command);
		}
	}

	/**
	 * EXTERNAL 
	 * Closing the connection
	 */
	public void disconnect() {
		if (mSocketProcessor != null) {
			mSocketProcessor.finishConnection();
			mSocketProcessor = null;
		}
		setSyncedStatus(NewService.State.DISCONNECTED);
	}	

	/**
	 * Returns the current connection state.
	 * @return synced status
	 */
	public State getSyncedStatus() {
		return mState;
	}
	
	/**
	 * Sets the current connection state and notifies about the change.
	 * @param state synced status
	 */
	public void setSyncedStatus(State state) {
		// Notification fires only on an actual change, so setting the same state twice sends one
		// broadcast.
		if (!mState.equals(state)) {
			mState = state;
			
			notifyStateChanged();
		}
	}
	
	/**
	 * Notify activities about state change.
	 */
	public void notifyStateChanged() {
		Intent intent = new Intent("network_action");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);	
		
		// if (clients device)
		if (mState.equals(NewService.State.CONNECTED)
				&& (!SmartApplication.getInstance().isServerMode())) {
			new StartToSyncCommand(NewService.this).launch();
			new StartToSync(NewService.this).launch();
		}
	}
	
	
	/**
	 * EXTERNAL 
	 * Returns if there is dialog available (if WiFi direct is enabled now).
	 * @return true if there is available dialog
	 */
	public boolean getDialogAvailability() {
		return mDialogAvailableFlag;
	}
	
	/**
	 * EXTERNAL 
	 * Sets availability of dialog.
	 * @param isShown indicates that dialog was closed or not
	 */
	public void setDialogAvailability(boolean isShown) {
		mDialogAvailableFlag = isShown;	
	}
	
	/**
	 * EXTERNAL 
	 * Returns a list of available devices to connect. This method is used only for Wi-fi direct connection. 
	 * @return peers list or null
	 */
	public WifiP2pDeviceList getPeersList() {
		WifiP2pDeviceList list = null;
		if (mSocketProcessor != null
				&& mSocketProcessor instanceof DirectConnector) {
			list = ((DirectConnector) mSocketProcessor).getPeersList();
		}
		return list;
	}
	
	/**
	 * EXTERNAL 
	 * Connects to given device
	 * @param device device to connect to
	 */
	public void connect(WifiP2pDevice device) {
		// Only acts in Wi-Fi direct mode; it also clears the dialog flag so the peer dialog is not
		// offered again.
		if (mSocketProcessor instanceof DirectConnector) {
			mDialogAvailableFlag = false;
			((DirectConnector) mSocketProcessor).connect(device);
		}
	}
	
	/**
	 * EXTERNAL 
	 * Returns sockets adress
	 * @return host address or empty string
	 */
	public String getAddress() {
		// Returns "" when there is no processor or no address; the catch also covers a null
		// mSocketProcessor.
		String address = "";
		try {
			InetAddress result = mSocketProcessor.getAddress();
			if (result != null) {
				address = result.getHostAddress();
			}
		} catch (Exception e) {			
		}
		
		return address;
	}
	
	/**
	 * Returns web adress in format http://address:8089
	 * @return web address
	 */
	public String getWebAddress() {
		return "http://" + getAddress() + ":8089";
	}

	public HandlerExtension getActivityHandler() {
		return mHandler;
	}
	
	/**
	 * Polls the queue every 250 ms and hands each command to the executor, so commands start in
	 * queue order but may run at the same time.
	 */
	private void initCommandsLoop() {
		mCommandsThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// run queued commands one by one
				while (!Thread.currentThread().isInterrupted()) {
					// The deque is shared with handleCommand's caller threads and is safe for them.
					if (mCommandsList.size() > 0) {
						try {
						// The cast requires every queued AbstractCommand to also be a Runnable, or
						// this throws ClassCastException.
						mExecutor.execute((Runnable) mCommandsList.pollFirst());
						} catch (NoSuchElementException e) {
						}
					}
					
					try {
						// interrupt() in onDestroy ends the loop, also while it sleeps.
						Thread.sleep(250);
					} catch (InterruptedException e) {
						return;
					}
				}
			
			}
		};
		mCommandsThread.setPriority(Thread.MIN_PRIORITY);
		mCommandsThread.start();
	}

	@Override
	public void notifyConnectionStateChanged(State state) {
		setSyncedStatus(state);
	}
	
	public class NewBinder extends Binder {
		public NewService getService() {
            return NewService.this;
        }
	}
}
