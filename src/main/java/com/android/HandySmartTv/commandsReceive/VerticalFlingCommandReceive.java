/*
 * Relays a vertical fling to the UI: the fragment id and fling offset read from JSON are sent to
 * the activity handler as a VER_FLING message under the same keys.
 */
package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

public class VerticalFlingCommandReceive extends AbstractReceiveCommand {

  private int mFragment;
  private int mOffset;

  public VerticalFlingCommandReceive(NewService service, JSONObject jsonObject) {
    super(service);

    // If fragment is missing, the fling read is skipped too, and both stay 0.
    try {
      mFragment = jsonObject.getInt("fragment");
      mOffset = jsonObject.getInt("fling");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void run() {

    Handler handler = mService.getActivityHandler();

    // Without an activity handler the fling is dropped.
    if (handler != null) {
      Message message = handler.obtainMessage(HandlerExtension.METHODS.VER_FLING.ordinal());

      Bundle bundle = new Bundle();
      bundle.putInt("fragment", mFragment);
      bundle.putInt("fling", mOffset);

      message.setData(bundle);
      message.sendToTarget();
    }
  }

}
