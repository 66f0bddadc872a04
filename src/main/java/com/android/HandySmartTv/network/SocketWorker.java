/*
 * Base for the socket workers: holds the parent processor and the two port numbers and gives
 * subclasses a line-framed message protocol. write sends the text followed by a line holding
 * Constants.EOL; read gathers lines until that marker and passes the joined text to the parent.
 */
package com.android.HandySmartTv.network;

import com.android.HandySmartTv.interfaces.SocketProcessor;
import com.android.HandySmartTv.tools.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

public abstract class SocketWorker {
	
	private SocketProcessor mParentProcessor;
	protected int  mReadingPort;
	

	protected int mWritingPort;
	
	SocketWorker(SocketProcessor processor, int readingPort, int writingPort){
		mParentProcessor = processor;
		mReadingPort = readingPort;
		mWritingPort = writingPort;

		
	}
	
	public abstract void write(String msg);
	public abstract void close();
	
	
	
	/**
	 * Lines are appended without separators, so text "a\nb" sent by write arrives at the parent as
	 * "ab". Lines left over when the stream ends without a marker are dropped.
	 */
	protected final void read(InputStream is) {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String line = "";
		StringBuilder strBuilder = new StringBuilder();
		try {
			while ((line = in.readLine()) != null) {
				if (line.equals(Constants.EOL)){
			    	mParentProcessor.read(strBuilder.toString());
			    	// A fresh builder per message keeps the next message from starting with the
			    	// previous one.
			    	strBuilder = new StringBuilder();
			    	try { System.gc();
			    	}
			    	catch(Exception e){ return; }
				} else strBuilder.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	protected final void write(OutputStream os,String text){
		// With autoflush on, each println is flushed at once; the writer is not closed so the
		// socket's stream stays open for later messages.
		PrintWriter out = new PrintWriter(os,
				true);
		out.println(text);
		out.println(Constants.EOL);
	}

}
