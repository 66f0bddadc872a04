/*
 * Builds a vertical layout in code with a numbered instruction text and three buttons, in the
 * order the user takes them. The first opens the system input method settings, where the keyboard
 * is enabled. The second shows the system picker to make it the current one. Done closes the
 * activity. No state is kept between clicks: each button calls the platform directly.
 */
package com.android.HandySmartTv.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.handysmart.android.launcher.R;

/**
 * Dialog shown when the keyboard preference is switched on: leads the user to enable this app's
 * keyboard in the input method settings and to pick it as the current one.
 */
public class KeyboardDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Converts 16 dp to pixels for the padding on all four sides; at density 2.0 this is 32
		// px, and the cast drops fractions, so 16 × 1.33 = 21.28 becomes 21.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		setTitle(getString(R.string.app_name) + " keyboard");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(this);
		message.setText("1. Enable the " + getString(R.string.app_name)
				+ " keyboard in the input method settings.\n"
				+ "2. Choose it as the current keyboard.");
		layout.addView(message);

		Button enable = new Button(this);
		enable.setText("1. Enable keyboard");
		enable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
			}
		});
		layout.addView(enable);

		Button choose = new Button(this);
		choose.setText("2. Choose keyboard");
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// The picker lists only enabled input methods, so this step only works after step
				// one.
				imm.showInputMethodPicker();
			}
		});
		layout.addView(choose);

		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(done);

		setContentView(layout);
	}
}
