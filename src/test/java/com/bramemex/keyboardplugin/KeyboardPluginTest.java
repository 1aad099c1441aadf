/*
 * Robolectric tests of the shared KeyboardPlugin instance, which puts a hidden EditText into the
 * activity's content view and reports edits to Unity as messages gathered in UnityPlayer.messages.
 * setUp gives the plugin a focused activity, runs init, idles the main looper, empties the message
 * list and takes the content's first child as the field. Each test then drives the plugin or an
 * InputConnection on the field and idles again. It then checks the field's text and caret, the
 * soft keyboard state from the InputMethodManager shadow, and the exact messages sent.
 */
package com.bramemex.keyboardplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPluginTest {
	/**
	 * A textChanged message carries the field's whole text after the colon, e.g. TEXT + "Hello!";
	 * nextInputPressed carries nothing after it.
	 */
	private static final String TEXT = "KeyBoardPluginBindings.textChanged:";
	private static final String NEXT = "KeyBoardPluginBindings.nextInputPressed:";
	/**
	 * One instance serves all tests, so setUp must call init against each new activity.
	 */
	private final KeyboardPlugin plugin = KeyboardPlugin.instance();
	private FrameLayout content;
	private EditText field;

	@Before
	public void setUp() {
		// as on a device, Unity's activity window has focus, so key events reach the focused view
		Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		UnityPlayer.currentActivity = activity;
		plugin.init();
		idle();
		// Messages from init are dropped so each test sees only its own.
		UnityPlayer.messages.clear();
		content = activity.findViewById(android.R.id.content);
		field = (EditText) content.getChildAt(0);
	}

	// a hidden one-line field joins the content and takes focus (at the manifest's target 34)
	@Test
	public void initAddsFocusedHiddenField() {
		assertEquals(34, field.getContext().getApplicationInfo().targetSdkVersion);
		assertEquals(1, content.getChildCount());
		assertTrue(field.hasFocus());
		assertSame(field, content.findFocus());
		assertEquals(1, field.getMaxLines());
	}

	// text with caret at end, keyboard asked for, changes and Next/Done reach Unity
	@Test
	public void showKeyBoardSendsChangesAndNextDone() {
		plugin.showKeyBoard("Hello");
		idle();
		assertEquals("Hello", field.getText().toString());
		assertEquals(5, field.getSelectionStart());
		assertTrue(shadowOf(imm()).isSoftInputVisible());
		// showKeyBoard itself sent no textChanged, since the list was not cleared and starts with
		// Hello!; each of these two inputs then sends one message with the full text.
		ic().commitText("!", 1);
		ic().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
		idle();
		field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// NEXT and DONE each send a nextInputPressed and GO sends nothing, which is why the
		// expected list ends with exactly two NEXT entries.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("Hello!7", field.getText().toString());
		assertEquals(Arrays.asList(TEXT + "Hello!", TEXT + "Hello!7", NEXT, NEXT), UnityPlayer.messages);
	}

	// showKeyBoard again (another Unity input field) must not multiply textChanged
	@Test
	public void showKeyBoardAgainSendsEachChangeOnce() {
		plugin.showKeyBoard("a");
		plugin.showKeyBoard("b");
		idle();
		UnityPlayer.messages.clear();
		// The second showKeyBoard set the text to b, so one commit gives exactly one bc message,
		// not one per showKeyBoard call.
		ic().commitText("c", 1);
		assertEquals(Collections.singletonList(TEXT + "bc"), UnityPlayer.messages);
	}

	// each delete (as text or as a DEL key) removes one char and tells Unity; nothing when empty
	@Test
	public void deleteRemovesOneCharUnlessEmpty() {
		plugin.showKeyBoard("Worlds");
		idle();
		InputConnection ic = ic();
		// Deletes one character before the caret, which showKeyBoard left at the end: Worlds
		// becomes World.
		ic.deleteSurroundingText(1, 0);
		idle();
		assertEquals("World", field.getText().toString());
		assertEquals(TEXT + "World", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// A DEL down and up together delete a single character: World becomes Worl.
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
		idle();
		assertEquals("Worl", field.getText().toString());
		assertEquals(TEXT + "Worl", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
		field.setText("");
		// Cleared after setText so the check below covers only the delete on empty text.
		UnityPlayer.messages.clear();
		ic.deleteSurroundingText(1, 0);
		idle();
		assertEquals("", field.getText().toString());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	// hideKeyBoard hides the soft keyboard
	@Test
	public void hideKeyBoardHidesKeyboard() {
		plugin.showKeyBoard("x");
		idle();
		plugin.hideKeyBoard();
		idle();
		assertFalse(shadowOf(imm()).isSoftInputVisible());
	}

	// clearText empties; undo restores with caret at end, undo(null) empties; version
	@Test
	public void clearTextUndoAndVersion() {
		field.setText("abc");
		plugin.clearText();
		idle();
		assertEquals("", field.getText().toString());
		plugin.undo("Hello again");
		idle();
		assertEquals("Hello again", field.getText().toString());
		// 11 is the length of Hello again, so the caret sits at the end.
		assertEquals(11, field.getSelectionStart());
		plugin.undo(null);
		idle();
		assertEquals("", field.getText().toString());
		assertEquals("1.1.0", plugin.getPlatformPluginVersion());
	}

	// without an activity every call does nothing and does not throw
	@Test
	public void callsWithoutActivityDoNothing() {
		field.setText("abc");
		// With no activity nothing may change: the field from setUp stays the only child with its
		// text untouched, and nothing reaches Unity.
		UnityPlayer.currentActivity = null;
		plugin.init();
		plugin.showKeyBoard("x");
		plugin.clearText();
		plugin.undo("y");
		plugin.hideKeyBoard();
		idle();
		assertEquals("abc", field.getText().toString());
		assertSame(field, content.getChildAt(0));
		assertEquals(1, content.getChildCount());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	private InputConnection ic() {
		// A fresh connection per call, each acting on the same field.
		return field.onCreateInputConnection(new EditorInfo());
	}

	private InputMethodManager imm() {
		return (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static void idle() {
		// Runs every task pending on the main looper, so work the plugin posted is done before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
