/*
 * An EditText whose input connection takes over the delete key: each backspace removes the last
 * character of the whole text, moves the cursor to the end and sends the new text to Unity's
 * KeyBoardPluginBindings object as textChanged. onCreateInputConnection wraps the default
 * connection in the inner wrapper. That wrapper turns a one-character backward
 * deleteSurroundingText into a delete key down/up pair and routes both through sendKeyEvent, where
 * the edit happens. Any other key event or deletion goes to the wrapped connection.
 */
package com.bramemex.keyboardplugin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class CustomEditText extends EditText {
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CustomEditText(Context context, AttributeSet attrs ) {
		super(context, attrs );
	}
	
	public CustomEditText(Context context) {
		super(context);
	}
	
	@Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection superConn = super.onCreateInputConnection(outAttrs);
        
		return new DeleteReportingInputConnection(superConn, true);
    }
	
	private class DeleteReportingInputConnection extends InputConnectionWrapper {

        public DeleteReportingInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            //Do nothing if not delete event
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

                //Get the text in the EditText field
                final String text = CustomEditText.this.getText().toString();
                log("sendKeyEvent: " + "keycode_delete && action down: " + text);
                
                //If there is no text left, do nothing
                if (text.length() > 0) {
                    // Only the last character goes, wherever the cursor is: with "abc" and the
                    // cursor after "a", the result is still "ab".
                    final String newText = removeLastChar(text);
                    CustomEditText.this.setText(newText);
                    // Putting the cursor at the end keeps later deletes and typed characters at
                    // the end of the text.
                    CustomEditText.this.setSelection(newText.length());
                    
                    UnityPlayer.UnitySendMessage("KeyBoardPluginBindings", "textChanged", newText );
                    // Already deleted here: passing the key on would delete a second char.
                    return true;
                }
            }
            //Let Android process any other key event.
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            //A one-character delete without selection is sent as a delete key press
            if (beforeLength == 1 && afterLength == 0) {
                // The && stops the up event if the down event is not consumed. With text "hi", the
                // down event deletes "i" and returns true, so the up event is sent; it is not a
                // down event and goes to the wrapped connection.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
	}

    /**
     * Needs a non-empty string, because substring(0, -1) throws on an empty one; sendKeyEvent
     * checks the length first.
     */
    public String removeLastChar(String s) {
        return s.substring(0, s.length()-1);
    }
    
    public void log(String msg)
    {
        Log.v("KeyboardPlugin", msg );
    }
}
