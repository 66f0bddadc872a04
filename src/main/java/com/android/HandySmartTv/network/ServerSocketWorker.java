/*
 * Runs two TCP servers. Clients of the reading port send lines that are passed to the parent
 * through read; clients of the writing port only receive text sent by write. The constructor
 * starts one accept-loop thread per port, and the reading loop starts one more thread for each
 * client. close clears the running flag and closes both server sockets, which makes blocked accept
 * calls throw and ends both loops, then closes every client socket still listed.
 */
package com.android.HandySmartTv.network;

import com.android.HandySmartTv.interfaces.SocketProcessor;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ServerSocketWorker extends SocketWorker {
	
	/**
	 * Checked only between accepts; a loop blocked in accept ends when close closes its server
	 * socket.
	 */
	private boolean mRunning = true;
	/**
	 * Both server sockets are created inside their threads, so they can still be null when close
	 * runs.
	 */
	private ServerSocket mServerSocket;
	private ServerSocket mWritingServerSocket;	
	/**
	 * Copy-on-write lists let write and close iterate over a snapshot while accept and client
	 * threads add and remove sockets.
	 */
	private List<Socket> mReadingSocketsList = new CopyOnWriteArrayList<Socket>();
	private List<Socket> mWritingSocketsList = new CopyOnWriteArrayList<Socket>();
	
	public ServerSocketWorker(SocketProcessor processor, int readingPort, int writingPort) {
		super(processor, readingPort, writingPort);
		
		new Thread(new ReadingRunnable()).start();
		new Thread(new WritingRunnable()).start();
		
	}
	

	@Override
	public void close() {
		mRunning = false;
		
		try {
			if (mServerSocket!=null) mServerSocket.close();
		} catch (IOException e) {}
		try {
			if (mWritingServerSocket!=null) mWritingServerSocket.close();
		} catch (IOException e) {}

		for (Socket s : mReadingSocketsList) {
			try {
				s.close();
			} catch (IOException e) {}
		}
		for (Socket s : mWritingSocketsList) {
			try {
				s.close();
			} catch (IOException e) {}
		}
	}

	@Override
	public void write(String text) {
		// An IOException on one client is printed and the remaining clients still get the text.
		for (Socket s : mWritingSocketsList) {
			try {
				write(s.getOutputStream(), text);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ReadingRunnable implements Runnable{
		public void run(){
			try {
					mServerSocket = new ServerSocket(mReadingPort);
				while(mRunning){
					
					// Blocks until a client connects; after close this throws, and the catch below
					// ends the loop.
					final Socket socket = mServerSocket.accept();
					
					mReadingSocketsList.add(socket);
				
					// A thread per client keeps one long-lived connection from blocking the
					// acceptance of others.
					new Thread(){
						@Override
						public void run() {
							try {
								// read returns when the client closes its stream (readLine gives
								// null) or on an error.
								read(socket.getInputStream());
								// the client left
								mReadingSocketsList.remove(socket);
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
		
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private class WritingRunnable implements Runnable {

		@Override
		public void run() {
			try {				
				mWritingServerSocket = new ServerSocket(mWritingPort);
				while(mRunning){
					// Writing clients are never read from; they are only kept for write.
					mWritingSocketsList.add(mWritingServerSocket.accept());
				}
			}  catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				
		}
		
	}
	
	
		
	
}
