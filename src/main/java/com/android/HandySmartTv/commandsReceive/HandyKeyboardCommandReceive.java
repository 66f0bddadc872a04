package com.android.HandySmartTv.commandsReceive;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.tools.SmartApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Execute job to handle a key from handy keyboard.
 */
public class HandyKeyboardCommandReceive extends AbstractReceiveCommand {
    /**
     * Key key information key
     */
    private static final String KEY = "key";
    /**
     * Selection start position
     */
    private static final String START = "start";
    /**
     * Selection end position
     */
    private static final String END = "end";
    /**
     * Key sent information
     */
    private int sentKey;
    /**
     * New selection start position
     */
    private int newSelStart;
    /**
     * New selection end position
     */
    private int newSelEnd;

    /**
     * Handy keyboard job construct
     * @param service server service
     * @param jObject socket IO response message
     */
    public HandyKeyboardCommandReceive(NewService service, JSONObject jObject) {
        // Fields are read in order and parsing stops at the first missing one. For example,
        // without "end", sentKey and newSelStart are set and newSelEnd stays 0.
        super(service);
        try {
            sentKey = jObject.getInt(KEY);
            newSelStart = jObject.getInt(START);
            newSelEnd = jObject.getInt(END);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The broadcast goes through LocalBroadcastManager, so only receivers in this process that
        // registered for this action string get it. The extra keys match the JSON keys.
        Intent sendableIntent = new Intent("intent1");
        sendableIntent.putExtra(KEY, sentKey);
        sendableIntent.putExtra(START, newSelStart);
        sendableIntent.putExtra(END, newSelEnd);
        LocalBroadcastManager.getInstance(SmartApplication.getInstance()).
                sendBroadcast(sendableIntent);
    }
}
