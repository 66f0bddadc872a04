/*
 * Base for a connection that writes strings out through a socket worker and passes incoming
 * strings to the owning service's read. Subclasses implement initConnection. write and
 * finishConnection act only once mSocketWorker is non-null and otherwise do nothing. getAddress
 * returns whatever mAddress holds.
 */
package com.android.HandySmartTv.interfaces;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.network.SocketWorker;

import java.net.InetAddress;

public abstract class SocketProcessor {

    protected NewService mService;
    protected SocketWorker mSocketWorker;
    protected InetAddress mAddress;

    public SocketProcessor(NewService service) {
        mService = service;
    }

    public abstract void initConnection();

    public void finishConnection() {
        if (mSocketWorker != null)
            mSocketWorker.close();
    }

    public void write(String string) {
        if (mSocketWorker != null)
            mSocketWorker.write(string);
    }

    public final void read(String string) {
        mService.read(string);
    }

    public final InetAddress getAddress() {
        return mAddress;
    }

}
