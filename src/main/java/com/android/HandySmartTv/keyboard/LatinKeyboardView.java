/*
 * Keyboard view that adds long-press behaviour. A long press on the cancel key sends a custom
 * options code to the listener. A long press on the mode-change key opens the system input method
 * picker, then falls back to the default long-press handling.
 */
package com.android.HandySmartTv.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class LatinKeyboardView extends KeyboardView {
	
	public Context context;
	
	public LatinKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Negative custom code passed to onKey when cancel is long-pressed.
	 */
	static final int KEYCODE_OPTIONS = -100;
		@Override
		protected boolean onLongPress(Keyboard.Key key) {
			if (key.codes[0] == Keyboard.KEYCODE_CANCEL) {
				getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
				// True consumes the press, so the default long-press handling is skipped.
				return true;
				
			} else {
				Log.v("long press", "!!!!!!!!!!!!!!");
				
				if (key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
					InputMethodManager mImm = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					mImm.showInputMethodPicker();
				}
				
				return super.onLongPress(key);
			}
		}
}
