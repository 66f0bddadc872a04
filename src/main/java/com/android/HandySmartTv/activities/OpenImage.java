/*
 * Shows, full screen, the image at the content URI carried by the launching intent.
 */
package com.android.HandySmartTv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

public class OpenImage extends Activity {

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(net.handysmart.android.launcher.R.layout.open_image_activity);

    ImageView imageView = (ImageView) findViewById(net.handysmart.android.launcher.R.id.fullImage);
    
    Intent intent = getIntent();
    if (intent != null) {
    	// If the intent has no data URI, the view is given null and stays empty.
    	imageView.setImageURI(intent.getData());
    }


}

}
