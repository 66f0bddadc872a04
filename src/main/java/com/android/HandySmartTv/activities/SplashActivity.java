/*
 * Shows a splash screen with the action bar hidden and a dark or light patterned background chosen
 * by the theme setting. After one second it marks MainActivity.startedFromSplash, opens
 * MainActivity and finishes itself.
 */
package com.android.HandySmartTv.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RelativeLayout;

import com.android.HandySmartTv.model.ShortcutsEntries;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class SplashActivity extends BaseActivity implements ShortcutsEntries{
	
	/**
	 * Delay in milliseconds before MainActivity is opened.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setContentView(R.layout.activity_splash);

        
        getActionBar().hide();
        
        int resource = R.drawable.backgroun_pattern;
        // Only the value "1" picks the dark pattern; any other value keeps the light one.
        if (SmartApplication.getInstance().isThemeBlack().equals("1")) {
        	resource = R.drawable.backgroun_pattern_dark;
		}
        
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.relative);
    	layout.setBackgroundResource(resource);

    	Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
            	// Set before startActivity, so the flag is already true when MainActivity is
            	// created.
            	MainActivity.startedFromSplash =true;
                Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                // Finishing takes the splash off the back stack, so Back from MainActivity does
                // not return here.
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    /** Not in use */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {}

    /** Not in use */
	@Override
	protected void createActionBar() {}

	/** Not in use */
	@Override
	public void checkConnectionStatus() {}
}
