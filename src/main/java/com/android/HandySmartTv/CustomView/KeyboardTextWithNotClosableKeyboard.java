/*
 * EditText that lets a listener take the Back key release before the input method, and reports
 * cursor moves to a NewService. After setTouched(true), the next selection change sends a
 * HandyKeyboardCommand with -9 and the new start position twice, then clears the flag, so one
 * touch yields at most one command.
 */
package com.android.HandySmartTv.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.HandySmartTv.commands.HandyKeyboardCommand;
import com.android.HandySmartTv.controller.NewService;

public class KeyboardTextWithNotClosableKeyboard extends EditText {

    private IOnBackButtonListener _listener;
    private NewService mService;
    private boolean touched = false;

    public KeyboardTextWithNotClosableKeyboard(Context context) {
        super(context);
    }

    public KeyboardTextWithNotClosableKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setService(NewService mService) {
        this.mService = mService;
    }

    public void setOnBackButtonListener(IOnBackButtonListener listener) {
        _listener = listener;
    }

    public void setTouched(boolean touch){
        this.touched = touch;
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

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The flag is cleared only when a service is set, so a selection change while the service
        // is null keeps it for the next one.
        if (touched)
            if (mService != null) {
                new HandyKeyboardCommand(mService, -9, selStart, selStart).launch();
                touched = false;
            }
    }

    public interface IOnBackButtonListener {
        public boolean OnEditTextBackButton();
    }


}
