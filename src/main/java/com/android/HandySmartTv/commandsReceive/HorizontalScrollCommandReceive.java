package com.android.HandySmartTv.commandsReceive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.HandySmartTv.controller.HandlerExtension;
import com.android.HandySmartTv.controller.NewService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute job to scroll horizontally.
 */
public class HorizontalScrollCommandReceive extends AbstractReceiveCommand {
    /**
     * Current fragment information key
     */
    private static final String KEY = "key";
    /**
     * Prev fragment information key
     */
    private static final String PREV = "prev";
    /**
     * Tablet key
     */
    private static final String TABLET = "tablet";
    /**
     * Real fragment, not current
     */
    private static final String REAL = "real";
    /**
     * Current fragment
     */
    private int currentFragment;
    /**
     * Previous fragment
     */
    private int previousFragment;
    /**
     * Tablet mode
     */
    private boolean tablet;
    /**
     * Real fragment, not current
     */
    private int realNum;

    /**
     * Horizontal job construct
     * @param service server service
     * @param jobject socket IO response message
     */
    public HorizontalScrollCommandReceive(NewService service, JSONObject jobject) {
        // Parsing stops at the first missing key. Every later field keeps its default, and the
        // scroll is still sent in run().
        super(service);
        try {
            currentFragment = jobject.getInt(KEY);
            previousFragment = jobject.getInt(PREV);
            tablet = jobject.getBoolean(TABLET);
            realNum = jobject.getInt(REAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        Handler handler = mService.getActivityHandler();

        if (handler != null) {
            // The bundle keys below differ from the JSON keys. The handler reads them under
            // exactly these strings, including the leading space in " PRIMARY KEY", so both sides
            // must change together.
            Message message = handler.obtainMessage(HandlerExtension.METHODS.HOR_SCROLL.ordinal());
            Bundle bundle = new Bundle();
            bundle.putInt("fragment", currentFragment);
            bundle.putInt("previous_id", previousFragment);
            bundle.putBoolean("name", tablet);
            bundle.putInt(" PRIMARY KEY", realNum);
            message.setData(bundle);
            message.sendToTarget();
        }
    }
}
