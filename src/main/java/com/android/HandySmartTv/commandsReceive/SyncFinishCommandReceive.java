/*
 * Marks a finished sync by saving the current time in milliseconds under last_sync_time in the
 * default shared preferences.
 */
package com.android.HandySmartTv.commandsReceive;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.HandySmartTv.controller.NewService;
import com.android.HandySmartTv.model.ShortcutsEntries;

import java.util.Calendar;

public class SyncFinishCommandReceive extends AbstractReceiveCommand implements ShortcutsEntries {

    public SyncFinishCommandReceive(NewService service) {
        super(service);
    }

    @Override
    public void run() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mService);
        // commit writes synchronously, so the time is stored before run returns.
        sharedPreferences.edit().putLong("last_sync_time", Calendar.getInstance().getTimeInMillis()).commit();
    }
}
