package com.android.HandySmartTv.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * A keyboard of SoftKeyboard, built from one of its xml key layouts.
 */
public class LatinKeyboard extends Keyboard {

	/**
	 * Loads the keys from the xml resource, e.g. R.xml.qwerty.
	 */
	public LatinKeyboard(Context context, int xmlLayoutResId) {
		// Keyboard parses the rows and keys of the xml layout here.
		super(context, xmlLayoutResId);
	}
}
