/*
 * Drives the keyboard plug-in the way Unity would, under Robolectric, and prints each step with
 * the field's text. It points UnityPlayer.currentActivity at a focused test activity, then calls
 * init, showKeyBoard, hideKeyBoard, clearText and undo on the plug-in. Between these calls it
 * plays the soft keyboard through the field's InputConnection. After each call it runs the main
 * looper's waiting tasks with idle, so anything posted to the main thread has run before the field
 * is read.
 */
package com.bramemex.keyboardplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does Unity's part for the keyboard plug-in and prints each step. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginExample {

	@Test
	public void runAsUnityDoes() {
		System.out.println("Unity: starts its activity");
		// Set before the plug-in is fetched and init is called, because the field is later looked
		// up in this activity's content view.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		KeyboardPlugin plugin = KeyboardPlugin.instance();

		System.out.println("Unity: init");
		plugin.init();
		idle();
		FrameLayout content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
		// Takes the content frame's last child as the field, so this relies on init having added
		// its view after any others.
		EditText field = (EditText) content.getChildAt(content.getChildCount() - 1);
		System.out.println("  field added: " + field.getClass().getSimpleName() + ", focused: " + field.hasFocus());

		System.out.println("Unity: showKeyBoard(\"Hello\")");
		plugin.showKeyBoard("Hello");
		idle();
		System.out.println("  field: \"" + field.getText() + "\", caret at " + field.getSelectionEnd());

		// Opens an input connection as a soft keyboard would, so the typing below goes through the
		// same path as real input.
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		for (String key : new String[] {",", " ", "w"}) {
			System.out.println("Keyboard: types \"" + key + "\"");
			ic.commitText(key, 1);
			idle();
		}
		System.out.println("Keyboard: sends the key \"7\"");
		// A full key press needs the down action and then the up action.
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_7));
		idle();
		System.out.println("  field: \"" + field.getText() + "\"");
		System.out.println("Keyboard: delete");
		// Deletes one character before the caret and none after it.
		ic.deleteSurroundingText(1, 0);
		idle();
		System.out.println("  field: \"" + field.getText() + "\"");

		System.out.println("Keyboard: Done");
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();

		System.out.println("Unity: hideKeyBoard");
		plugin.hideKeyBoard();
		idle();

		System.out.println("Unity: clearText");
		plugin.clearText();
		idle();
		System.out.println("  field: \"" + field.getText() + "\"");

		System.out.println("Unity: undo(\"Hello again\")");
		plugin.undo("Hello again");
		idle();
		System.out.println("  field: \"" + field.getText() + "\", caret at " + field.getSelectionEnd());

		System.out.println("Unity: getPlatformPluginVersion() = " + plugin.getPlatformPluginVersion());
	}

	/**
	 * Runs every task waiting on Robolectric's main looper; without it, posted UI work would stay
	 * queued and the printed text would lag behind the calls.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
