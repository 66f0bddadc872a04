package com.android.HandySmartTv.network;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.interfaces.SocketProcessor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * An implementation of the {@link SocketWorker}. Creates sockets, manages reading and writing
 * data to them. Also helps to recreate closed sockets.
 */
public class ClientSocketWorker extends SocketWorker {

    private Thread mReadingThread;

    private Thread mWritingThread;

    private Socket mReading;

    private Socket mWriting;

    private InetAddress address;

    private NewService newService;

    private ConnectionCallbackProcessor mCallbackProcessor;

    /**
     * Create socket worker.
     *
     * @param connector         connector link to interact with connector in general
     * @param address           what address to connect to
     * @param readingPort       port for reading data
     * @param writingPort       port for writing data
     * @param callbackProcessor receiver of connection state changes
     */
    public ClientSocketWorker(SocketProcessor connector, InetAddress address,
                              int readingPort, int writingPort, ConnectionCallbackProcessor callbackProcessor) {
        super(connector, readingPort, writingPort);
        // callbackProcessor must be a NewService, or the cast fails.
        newService = (NewService) callbackProcessor;
        this.address = address;
        this.mCallbackProcessor = callbackProcessor;
        // Both connect loops start at construction, each on its own thread.
        initReadingSocket();
        initWritingSocket();
    }

    /**
     * Initialize socket for reading.
     */
    private void initReadingSocket() {
        mReadingThread = new Thread(new ReadingRunnable());
        mReadingThread.start();
    }

    /**
     * Initialize socket for writing.
     */
    private void initWritingSocket() {
        if (mWriting != null) {
            try {
                mWriting.close();
            } catch (IOException ignored) {

            }
            // Cleared before the new thread starts, so the notification after a failed write
            // reports DISCONNECTED.
            mWriting = null;
        }
        mWritingThread = new Thread(new WritingRunnable());
        mWritingThread.start();
    }

    private class ReadingRunnable implements Runnable {
        @Override
        public void run() {
            // Retries every 5 s until the socket opens, the thread is interrupted, or the service
            // has no activity handler. read() blocks while the socket stays open.
            do {
                try {
                    mReading = new Socket(address, mReadingPort);
                    notifyConnectionChanged();
                    read(mReading.getInputStream());
                } catch (Exception ignored) {
                    makePause();
                }
            } while (mReading == null && !Thread.interrupted() && newService.getActivityHandler() != null);
        }
    }

    private void makePause(){
        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            // keeps the flag, so close() ends the reconnect loop
            Thread.currentThread().interrupt();
        }
    }

    private class WritingRunnable implements Runnable {
        @Override
        public void run() {
            do {
                try {
                    // Same retry rule as reading. This thread ends once the socket opens.
                    mWriting = new Socket(address, mWritingPort);
                    notifyConnectionChanged();
                } catch (Exception ignored) {
                    makePause();
                }
            } while (mWriting == null && !Thread.interrupted() && newService.getActivityHandler() != null);
        }
    }

    @Override
    public void close() {
        // Sockets are nulled before the threads are interrupted, so the reconnect loops and
        // write() see no socket.
        try {
            if (mReading != null) {
                mReading.close();
                mReading = null;
            }
        } catch (IOException ignored) {

        }
        try {
            if (mWriting != null) {
                mWriting.close();
                mWriting = null;
            }
        } catch (IOException ignored) {

        }
        mReadingThread.interrupt();
        mWritingThread.interrupt();
    }

    @Override
    public void write(String data) {
        try {
            if (mWriting != null) {
                // Writes before the writing socket opens are dropped.
                write(mWriting.getOutputStream(), data);
            }
        } catch (IOException e) {
            initWritingSocket();
            notifyConnectionChanged();
        }
    }

    private void notifyConnectionChanged() {
        // CONNECTED only when both sockets are open. The first of the two to connect still reports
        // DISCONNECTED.
        NewService.State state = mReading != null && mWriting != null
                ? NewService.State.CONNECTED
                : NewService.State.DISCONNECTED;
        mCallbackProcessor.notifyConnectionStateChanged(state);
    }

    public interface ConnectionCallbackProcessor {

        /**
         * Called whenever socket worker state changed. Called only in case when
         * state is {@link NewService.State#DISCONNECTED} / {@link NewService.State#CONNECTED}
         * @param state new connection state
         */
        public void notifyConnectionStateChanged(NewService.State state);

    }
}
