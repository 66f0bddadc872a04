/*
 * Input method service that shows an on-screen keyboard and also takes key codes from local
 * broadcasts, feeding both into onKey. onKey checks separators first, then delete, shift, cancel
 * and mode change, and treats anything else as a character. While prediction is on, letters
 * collect in mComposing as composing text; separators, close, backspace and cursor moves elsewhere
 * commit or drop it. Mode change cycles from the Russian layout to Latin, then to symbols, then
 * back to Russian. When the application reports a connection in server mode, the keyboard view is
 * hidden and the service asks to hide itself.
 */
package com.android.HandySmartTv.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.HandySmartTv.tools.Constants;
import com.android.HandySmartTv.tools.SmartApplication;

import net.handysmart.android.launcher.R;

public class SoftKeyboard extends InputMethodService

implements Constants, KeyboardView.OnKeyboardActionListener {

    /**
     * Inflated in onCreateInputView and null until then, which several methods check before use.
     */
    private KeyboardView mInputView;
    

    /**
     * Loaded from resources in onCreate; any character in this string counts as a word separator.
     */
    private String mWordSeparators;
    /**
     * Text typed but not yet committed, mirrored in the editor as composing text and emptied when
     * input starts or finishes.
     */
    private StringBuilder mComposing = new StringBuilder();
    /**
     * Letters go into mComposing only while this is true; otherwise each character is committed at
     * once.
     */
    private boolean mPredictionOn;
    /**
     * Toggled by two shift presses in quick succession; while set, the alphabet layouts stay
     * shifted.
     */
    private boolean mCapsLock;
    /**
     * Time of the last single shift press, or 0 right after caps lock toggles.
     */
    private long mLastShiftTime;
    
    /**
     * The four layouts are built in onInitializeInterface and compared by identity to tell which
     * one is showing.
     */
    private LatinKeyboard mQwertyRusKeyboard;
    private LatinKeyboard mSymbolsKeyboard;
    private LatinKeyboard mSymbolsShiftedKeyboard;
    private LatinKeyboard mQwertyLatinKeyboard;

    
    /**
     * Layout applied when the input view starts; reset to the Russian layout on every start and
     * finish of input.
     */
    private LatinKeyboard mCurKeyboard;

    /**
     * Width recorded at the last rebuild; an equal width skips rebuilding.
     */
    private int mLastDisplayWidth;
    
    /**
     * Matches the local broadcast action that carries remote key events.
     */
    private IntentFilter receiveFilter;
    
    
    
    @Override
    public void onCreate() {
        super.onCreate();
        mWordSeparators = getResources().getString(R.string.word_separators);
        receiveFilter = new IntentFilter("intent1");
        // Registered here so remote keys reach onKey; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(handler,
				receiveFilter);
        // In server mode while connected, the keyboard asks to hide as soon as it is created.
        if(SmartApplication.getInstance().getConnectionStatus() && SmartApplication.getInstance().isServerMode())
        	this.requestHideSelf(0);
    }
    
    @Override
    public void onDestroy() {
        // Must match the registration in onCreate, otherwise the receiver stays registered after
        // the service is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(handler);
        super.onDestroy();
    }

    /**
     * Remote input arrives here: the key extra is a key code, and start and end give an optional
     * selection.
     */
    private BroadcastReceiver handler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int keyCode = intent.getIntExtra("key", 0);
			int start = intent.getIntExtra("start", -1);
			int end = intent.getIntExtra("end", -1);
			// Any code but -9 goes to onKey, including the default 0 when the key extra is absent.
			if (keyCode!=-9)
			{
				// Primary code first, with the other eleven slots padded with -1.
				int[] data = {keyCode, -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
				onKey(keyCode, data);
			} 
			// Both bounds must be non-negative. Missing extras default to -1, which leaves the
			// cursor where it is.
			if (start>=0 && end>=0) {
				getCurrentInputConnection().setSelection(start, end);
			}
			
		}
	};
    

    
    /**
     * Builds the four layouts; later calls rebuild them only when getMaxWidth differs from the
     * recorded width.
     */
    @Override public void onInitializeInterface() {

            if (mQwertyRusKeyboard != null || mQwertyLatinKeyboard != null) {
            	Log.v("taggy", "x1");
            	// Configuration changes can happen after the keyboard gets recreated,
                // so we need to be able to re-build the keyboards if the available
                // space has changed.
                int displayWidth = getMaxWidth();
                // The first build does not record the width. A later call at width 1080 finds 1080
                // != 0, records it and rebuilds. A further call at 1080 returns here.
                if (displayWidth == mLastDisplayWidth) return;
                mLastDisplayWidth = displayWidth;
            }
		// Russian keyboard
		mQwertyRusKeyboard = new LatinKeyboard(this, R.xml.qwerty);
		mSymbolsKeyboard = new LatinKeyboard(this, R.xml.symbols);
		mSymbolsShiftedKeyboard = new LatinKeyboard(this, R.xml.symbols_shift);
		
		// Latin keyboard
		mQwertyLatinKeyboard = new LatinKeyboard(this, R.xml.qwerty_lat);
    }

    /**
     * This is the point where you can do all of your UI initialization.  It
     * is called after creation and any configuration change.
     */
    @Override public View onCreateInputView() {
    	Log.v("taggy", "x2");
        // A new view is inflated on each call; its keyboard child is hidden in server mode while
        // connected.
        mInputView = (KeyboardView) getLayoutInflater().inflate(R.layout.input, null);
       
        if(SmartApplication.getInstance().getConnectionStatus() && SmartApplication.getInstance().isServerMode()){
        	mInputView.findViewById(R.id.keyboard).setVisibility(View.GONE);
        	this.requestHideSelf(0);
        	
        }
        else{
        	mInputView.findViewById(R.id.keyboard).setVisibility(View.VISIBLE);
       
        }
        mInputView.setOnKeyboardActionListener(this);
        // A new view always starts on the Russian layout.
        mInputView.setKeyboard(mQwertyRusKeyboard);
        return mInputView;
    }

    
    /**
     * Clears composing text and resets to the Russian layout. The shift update acts only if the
     * view already shows an alphabet layout.
     */
    @Override public void onStartInput(EditorInfo attribute, boolean restarting) {
    	super.onStartInput(attribute, restarting);
		Log.v("taggy", "1");
		mComposing.setLength(0);
		// Takes effect when onStartInputView applies it.
		mCurKeyboard = mQwertyRusKeyboard;
		updateShiftKeyState(attribute);
		

		Log.v("taggy", "6");
	}
    
	/**
	 * This is called when the user is done editing a field. We can use this to
	 * reset our state.
	 */
	@Override
	public void onFinishInput() {
		super.onFinishInput();
		Log.v("taggy", "x3");
		// Uncommitted text is dropped here, not committed.
		mComposing.setLength(0);
		Log.v("taggy", "7");
		setCandidatesViewShown(false);
		mCurKeyboard = mQwertyRusKeyboard;
		// Null before the first onCreateInputView.
		if (mInputView != null) {
			mInputView.closing();
		}
	}

    /**
     * Deal with the editor reporting movement of its cursor.
     */
    @Override public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);
        Log.v("taggy", "x5");
        // If the current selection in the text view changes, we should
        // clear whatever candidate text we have.
        if (mComposing.length() > 0 && (newSelStart != candidatesEnd
                || newSelEnd != candidatesEnd)) {
            mComposing.setLength(0);
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // Ends composing in the editor, leaving the text it already shows in place.
                ic.finishComposingText();
            }
        }
    }

    /**
     * Repeats the server-mode check on every start of the view, not only at creation; mInputView
     * must already exist here.
     */
    @Override public void onStartInputView(EditorInfo attribute, boolean restarting) {
    	if(SmartApplication.getInstance().getConnectionStatus() && SmartApplication.getInstance().isServerMode()){
        	mInputView.findViewById(R.id.keyboard).setVisibility(View.GONE);
        	this.requestHideSelf(0);
        	
        }
        else{
        	mInputView.findViewById(R.id.keyboard).setVisibility(View.VISIBLE);
       
        }
        super.onStartInputView(attribute, restarting);
        Log.v("taggy", "x4");
        // Applies the layout chosen in onStartInput, and closing dismisses any open popup.
        mInputView.setKeyboard(mCurKeyboard);
        mInputView.closing();
    }
    

    /**
     * Hardware keys: Back first lets the view close a popup, Delete trims composing text, and
     * other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	Log.v("taggy", "12");
        switch(keyCode){
        	case KeyEvent.KEYCODE_BACK:
        		Log.v("taggy", "13");
        		// Only the first press may be consumed by handleBack; auto-repeats fall through.
        		if (event.getRepeatCount() == 0 && mInputView != null) {
					if (mInputView.handleBack()) {
						return true;
					}
				}
				break;
			// Returning false leaves the event unhandled here.
			case KeyEvent.KEYCODE_ENTER:
				Log.v("taggy", "15");
				return false;
        	case KeyEvent.KEYCODE_DEL:
        		Log.v("taggy", "14");
        		// With nothing composed, delete falls through so the editor handles it.
        		if (mComposing.length() > 0){        		
        			onKey(Keyboard.KEYCODE_DELETE, null);
        			return true;
        		}
        		break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Commits composing text with the cursor after it and empties the buffer; with an empty buffer
     * nothing is sent.
     */
    private void commitTyped(InputConnection inputConnection) {
    	Log.v("taggy", "x6");
		if (mComposing.length() > 0) {
			inputConnection.commitText(mComposing, 1);
			mComposing.setLength(0);
		}
	}
    
    
  /**
   * Shifts an alphabet layout for caps lock or when the editor's caps mode at the cursor asks for
   * capitals; symbol layouts are left alone.
   */
  private void updateShiftKeyState(EditorInfo attr) {
	Log.v("taggy", "x7");
	if (attr != null && mInputView != null && (mQwertyRusKeyboard == mInputView.getKeyboard() || mQwertyLatinKeyboard == mInputView.getKeyboard())) {
		int caps = 0;
		EditorInfo ei = getCurrentInputEditorInfo();
		// caps stays 0 when the current editor has a null input type, so only caps lock can shift
		// then.
		if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
			caps = getCurrentInputConnection().getCursorCapsMode(
					attr.inputType);
		}
		mInputView.setShifted(mCapsLock || caps != 0);
		}
	}
    
    private boolean isAlphabet(int code) {
    	Log.v("taggy", "x8");
        Log.v("taggy", "22 "+ code);
    	// Any Unicode letter counts, Cyrillic included.
    	if (Character.isLetter(code)) {
    		Log.v("taggy", "23");
            return true;
        } else {
        	Log.v("taggy", "24");
            return false;
        }
    }
    
    /**
     * A down event followed by an up event so the editor sees a complete key press.
     */
    private void keyDownUp(int keyEventCode) {
    	Log.v("taggy", "25");
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
        getCurrentInputConnection().sendKeyEvent(
                new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
    }
    
    
    /**
     * Newline becomes an Enter press, digits become the matching digit key press, and anything
     * else is committed as one char.
     */
    private void sendKey(int keyCode) {
    	Log.v("taggy", "x9");
        switch (keyCode) {
            case '\n':
                keyDownUp(KeyEvent.KEYCODE_ENTER);
                Log.v("taggy", "26");
                break;
            default:
                if (keyCode >= '0' && keyCode <= '9') {
                    Log.v("taggy", "27");
                	// '7' is 55; 55 - 48 + KEYCODE_0 gives KEYCODE_7, because the digit key codes
                	// are consecutive.
                	keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
                } else {
                    getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
                    Log.v("taggy", "28");
                }
                break;
        }
    }
    
    
    
    // Implementation of KeyboardViewListener

	public void onKey(int primaryCode, int[] keyCodes) {
		// Shared entry for on-screen and broadcast keys. Separators are tested first, so a code
		// found in the separator string never reaches the later branches.
		Log.v("taggy", "x10");
		Log.v("taggy", "29");
		if (isWordSeparator(primaryCode)) {
			Log.v("taggy", "30");
			// Handle separator
			if (mComposing.length() > 0) {
				Log.v("taggy", "31");
				// Commits the pending word first so the separator lands after it.
				commitTyped(getCurrentInputConnection());
			}
			sendKey(primaryCode);
			updateShiftKeyState(getCurrentInputEditorInfo());
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			Log.v("taggy", "32");
			handleBackspace();
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			Log.v("taggy", "33");
			handleShift();
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			Log.v("taggy", "34");
			handleClose();
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE && mInputView != null) {
			Log.v("taggy", "36");
			// Symbols or shifted symbols go to Russian, Russian goes to Latin, and anything else
			// goes to symbols.
			Keyboard current = mInputView.getKeyboard();
			if (current == mSymbolsKeyboard || current == mSymbolsShiftedKeyboard) {
				Log.v("taggy", "37");
				current = mQwertyRusKeyboard;
			} else if (current == mQwertyRusKeyboard) {
				Log.v("taggy", "38");
				current = mQwertyLatinKeyboard;
			} else {
				Log.v("taggy", "39");
				current = mSymbolsKeyboard;
			}
			mInputView.setKeyboard(current);
			// Entering the symbols layout always starts unshifted.
			if (current == mSymbolsKeyboard) {
				Log.v("taggy", "40");
				current.setShifted(false);
			}
		} else {
			Log.v("taggy", "41");
			handleCharacter(primaryCode, keyCodes);
		}
	}
    
    public void onText(CharSequence text) {
    	Log.v("taggy", "x11");
        InputConnection ic = getCurrentInputConnection();
        // Without an editor attached there is nothing to commit to.
        if (ic == null) return;
        // Batch edit groups the flush and the new text into one editor update.
        ic.beginBatchEdit();
        if (mComposing.length() > 0) {
            commitTyped(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
        updateShiftKeyState(getCurrentInputEditorInfo());
    }



    private void handleBackspace() {
    	Log.v("taggy", "x12");
        // "abc" becomes "ab" and stays composing. A lone "a" is cleared by committing an empty
        // string. With nothing composed, a Delete key press goes to the editor.
        final int length = mComposing.length();
        if (length > 1) {
            mComposing.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(mComposing, 1);
        } else if (length > 0) {
            mComposing.setLength(0);
            getCurrentInputConnection().commitText("", 0);
        } else {
            keyDownUp(KeyEvent.KEYCODE_DEL);
        }
        updateShiftKeyState(getCurrentInputEditorInfo());
    }

	/**
	 * On an alphabet layout, shift toggles unless caps lock holds it. On a symbols layout, shift
	 * swaps to the shifted symbols layout and back.
	 */
	private void handleShift() {
		Log.v("taggy", "x13");
		if (mInputView == null) {
			return;
		}

		Keyboard currentKeyboard = mInputView.getKeyboard();
		if (mQwertyRusKeyboard == currentKeyboard || mQwertyLatinKeyboard ==currentKeyboard) {
			// Alphabet keyboard
			checkToggleCapsLock();
			// With caps lock off, a shifted view becomes unshifted; with caps lock on, it stays
			// shifted.
			mInputView.setShifted(mCapsLock || !mInputView.isShifted());
		} else if (currentKeyboard == mSymbolsKeyboard) {
			// Both symbol layouts' shift flags are kept in step with the swap.
			mSymbolsKeyboard.setShifted(true);
			mInputView.setKeyboard(mSymbolsShiftedKeyboard);
			mSymbolsShiftedKeyboard.setShifted(true);
		} else if (currentKeyboard == mSymbolsShiftedKeyboard) {
			mSymbolsShiftedKeyboard.setShifted(false);
			mInputView.setKeyboard(mSymbolsKeyboard);
			mSymbolsKeyboard.setShifted(false);
		}
	}

    private void handleCharacter(int primaryCode, int[] keyCodes) {
    	Log.v("taggy", "42 " + primaryCode + "   " + String.valueOf(keyCodes));
        // Uppercasing needs the keyboard visible and shifted, so keys broadcast while it is hidden
        // are typed as sent; with shift on, 'a' (97) becomes 'A' (65).
        if (isInputViewShown()) {
        	Log.v("taggy", "43");
            if (mInputView.isShifted()) {
            	Log.v("taggy", "44");
                primaryCode = Character.toUpperCase(primaryCode);
            }
        }
        // Only letters are composed, and only with prediction on; everything else is committed as
        // a single char.
        if (isAlphabet(primaryCode) && mPredictionOn) {
        	Log.v("taggy", "45");
            mComposing.append((char) primaryCode);
            getCurrentInputConnection().setComposingText(mComposing, 1);
            updateShiftKeyState(getCurrentInputEditorInfo());
        } else {
        	Log.v("taggy", "46");
            getCurrentInputConnection().commitText(
                    String.valueOf((char) primaryCode), 1);
        }
    }

	private void handleClose() {
		Log.v("taggy", "47");
		// Commits pending text before hiding so nothing composed is lost.
		commitTyped(getCurrentInputConnection());
		requestHideSelf(0);
		mInputView.closing();
	}

    private void checkToggleCapsLock() {
    	Log.v("taggy", "x14");
        // A press at 1000 ms records 1000. A press at 1500 sees 1000 + 800 = 1800 > 1500, so caps
        // lock flips and the time resets to 0, and a third press starts a new pair.
        long now = System.currentTimeMillis();
        if (mLastShiftTime + 800 > now) {
            mCapsLock = !mCapsLock;
            mLastShiftTime = 0;
        } else {
            mLastShiftTime = now;
        }
    }
    
    private String getWordSeparators() {
    	Log.v("taggy", "x15");
        return mWordSeparators;
    }
    
    public boolean isWordSeparator(int code) {
    	Log.v("taggy", "x16");
        String separators = getWordSeparators();
        // The code is cast to char and looked up in the separator string from resources.
        return separators.contains(String.valueOf((char)code));
    }

    public void swipeRight() {
        // Both horizontal swipes delete one character.
        handleBackspace();
    }
    
    public void swipeLeft() {
        handleBackspace();
    }

    public void swipeDown() {
        // Swiping down closes the keyboard like the cancel key.
        handleClose();
    }
    
    /**
     * Upward swipes are ignored.
     */
    public void swipeUp() {
    }
    
    public void onPress(int primaryCode) {
    	// Press and release need no action beyond logging.
    	Log.v("taggy", "x17");
    }
    
    public void onRelease(int primaryCode) {
    	Log.v("taggy", "x18");
    }
    


}
