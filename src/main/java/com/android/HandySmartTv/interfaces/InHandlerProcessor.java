/*
 * Callback that receives Messages passed to its handleMessage method.
 */
package com.android.HandySmartTv.interfaces;

import android.os.Message;

public interface InHandlerProcessor {
    public void handleMessage(Message msg);
}
