/*
 * Reads a package name from the "package" extra, shows it in a message and offers two buttons.
 * Open store first tries a market: uri. When no activity handles that scheme, it retries the same
 * intent with the store's web address. Either way the dialog then closes, and Cancel only closes
 * it.
 */
package com.android.HandySmartTv.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog shown on the TV when the phone launches an app the TV does not have: offers the app's
 * store page. The package comes in the "package" extra.
 */
public class ServiceDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves application null, and Java string concatenation then puts the
		// text "null" into the message and both store uris.
		final String application = getIntent().getStringExtra("package");
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		setTitle("Application not installed");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(this);
		message.setText("The application " + application
				+ " is not installed on this device. Open its page in the store?");
		layout.addView(message);

		Button store = new Button(this);
		store.setText("Open store");
		store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setData(Uri.parse("market://details?id=" + application));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + application));
					startActivity(intent);
				}
				finish();
			}
		});
		layout.addView(store);

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(cancel);

		setContentView(layout);
	}
}
