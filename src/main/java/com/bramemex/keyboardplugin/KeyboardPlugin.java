/*
 * Runs a hidden one-line CustomEditText for Unity through one lazily created shared instance. Each
 * public method re-reads Unity's current activity and, when there is one, posts its work to that
 * activity's UI thread, so the call returns before the work runs if made from another thread. init
 * must run first, since it creates the field that the other methods read. showKeyBoard seeds the
 * text, forwards every change to Unity as textChanged, sends Next and Done as nextInputPressed,
 * focuses the field and asks for the soft keyboard.
 */
package com.bramemex.keyboardplugin;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KeyboardPlugin {
	// Singleton
	private static KeyboardPlugin sInstance;
	private final String VERSION = "1.1.0";
	private CustomEditText edit;
	private FrameLayout mainLayout;
	/**
	 * Kept so the next showKeyBoard can detach this watcher before adding a new one.
	 */
	private TextWatcher textWatcher;
	
	public KeyboardPlugin() {
	}
	
	/**
	 * Set when the instance is built, then overwritten by every isActivity call.
	 */
	private Activity activity = UnityPlayer.currentActivity;

	/**
	 * Builds the instance on the first call and returns that same one on later calls.
	 */
	public static KeyboardPlugin instance() {		
		if (null == sInstance) {
			sInstance = new KeyboardPlugin();
	    } 
	
	    return sInstance;
	}

	private boolean isActivity() {
		// The runnables below use this field, so each public call acts on the activity that was
		// current when it was made.
		activity = UnityPlayer.currentActivity;
		log(String.format("isActivity: %s", null == activity ? "null" : "is not null") );
		return null != activity;
	}
	
	public void init() {
		log("init");
	     if( isActivity() )
	     {
	           	// Views are created and changed on the UI thread, so edit is set only once this
	           	// runnable has run.
	           	activity.runOnUiThread( new Runnable() {
		            public void run() {
		            	edit = new CustomEditText( activity );
		            	edit.setInputType( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
		            	// A 1 x 1 pixel view in the corner stays out of sight but can still take
		            	// focus and receive keyboard input (since API 28 a zero-size view can't).
		            	FrameLayout.LayoutParams params =
		            		    new FrameLayout.LayoutParams(1, 1);
		            		params.leftMargin = 0;
		            		params.topMargin = 0;
		            	edit.setLayoutParams(params);
		            	edit.setFocusable(true);
		            	edit.setFocusableInTouchMode(true);
		            	edit.requestFocus();
		            	// A single-line field sends Enter to the editor action listener that
		            	// showKeyBoard sets, instead of adding a newline.
		            	edit.setSingleLine();
		            	// android.R.id.content is the activity's content FrameLayout.
		            	mainLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		            	mainLayout.addView( edit );
		            }
		        });
	     }
	}
	
	public void clearText() {
		log("clear");
		if( isActivity() )
	     {
	           	activity.runOnUiThread( new Runnable() {
		            public void run() {
		            	// Empties the field; once showKeyBoard has added a watcher, this also
		            	// sends an empty string to Unity.
		            	edit.setText( null );
		            }
		        });
	     }
	}
	
	public void showKeyBoard( final String text )
	{
		log("show keyboard: " + text );
		if( isActivity() )
	     {
	           	activity.runOnUiThread( new Runnable() {
	           		
		            public void run() {
		            	// The previous call's watcher is still attached here, so on a second call
		            	// showKeyBoard("ab") sends "ab" to Unity through it. On the first call,
		            	// textWatcher is null and nothing is detached.
		            	edit.setText(text);
		            	edit.setSelection(edit.getText().length());
		            	
		            	// The watcher of an earlier call is replaced, so each change is sent once.
		            	edit.removeTextChangedListener(textWatcher);
		            	textWatcher = new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}

						@Override
						public void afterTextChanged(Editable editable) {
							log( "sending: " + editable.toString() );
							// Fires after every change, including those made by setText,
							// clearText, undo and CustomEditText's delete handling.
							UnityPlayer.UnitySendMessage("KeyBoardPluginBindings", "textChanged", editable.toString() );
						}
		            	};
		            	edit.addTextChangedListener(textWatcher);
		            	
		            	edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v, int actionId,
									KeyEvent event) {
						      // Next and Done send the same message with an empty parameter and
						      // consume the action. Any other action returns false, so the default
						      // handling runs.
						      switch (actionId) {
							        // pressed next button 
									case EditorInfo.IME_ACTION_NEXT:
										log( "next hit" );
										UnityPlayer.UnitySendMessage("KeyBoardPluginBindings", "nextInputPressed", "" );
										return true;
						        // pressed enter / done 
									case EditorInfo.IME_ACTION_DONE:
										log( "done hit" );
										UnityPlayer.UnitySendMessage("KeyBoardPluginBindings", "nextInputPressed", "" );
										return true;
									default:
										return false;
						      }
						    }
		            	});
		            	
		            	edit.setFocusable(true);
		            	edit.setFocusableInTouchMode(true);
		            	edit.requestFocus();
		            	/* Show Keyboard */
		                InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                // SHOW_IMPLICIT asks for the keyboard without forcing it, so the input
		                // method may decline.
		                inputMgr.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		                log( "showSoftInput" );
		            }
		        });
	     }
	}
	
	private String removeLastChar(final String s) {
        return s.substring(0, s.length() - 1);
    }
	
	public void hideKeyBoard()
	{
		log("hide keyboard");
		if( isActivity() )
	     {
	           	activity.runOnUiThread( new Runnable() {
		            public void run() {
		            	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            	// Only the keyboard is hidden; the field keeps its text, focus and
		            	// watcher.
		            	imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		            }
		        });
	     }
	}
	
	public void undo( final String previousText ) {
		log("undo text");
		if( isActivity() )
	     {
	           	activity.runOnUiThread( new Runnable() {
		            public void run() {
		           		edit.setText(previousText);
		            	// A null or empty previousText leaves nothing to select, so the cursor is
		            	// only moved to the end when text exists.
		            	if (edit.getText().toString().length() > 0) {
		            		edit.setSelection(edit.getText().length());
		            	}
		            }
		        });
	     }
	}
	
	private void log( String msg )
	{
		Log.v( "KeyboardPlugin", msg );
	}
	
	private void logWarning( String msg )
	{
		Log.w( "KeyboardPlugin", msg );
	}
	
	public String getPlatformPluginVersion() {
		// Returns the fixed constant, independent of any state.
		return VERSION;
	}
}
