/*
 * EditText that lets a listener take the release of the Back key before the input method sees it.
 * When the listener returns true, onKeyPreIme returns false without calling the superclass;
 * otherwise default handling runs. Only ACTION_UP is checked, so the key-down of Back follows the
 * normal path.
 */
package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithNotClosableKeyboard extends EditText {

    private IOnBackButtonListener _listener;

    public EditTextWithNotClosableKeyboard(Context context) {
        super(context);
    }

    public EditTextWithNotClosableKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackButtonListener(IOnBackButtonListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            if (_listener != null && _listener.OnEditTextBackButton()) {
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Return true to take the Back release.
     */
    public interface IOnBackButtonListener {
        public boolean OnEditTextBackButton();
    }
}
