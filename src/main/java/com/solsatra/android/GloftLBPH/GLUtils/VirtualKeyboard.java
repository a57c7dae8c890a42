/*
 * Shows a single-line edit box over the game so the engine can get typed text. The constructor
 * records the one instance and the layout to add it to. ShowKeyboard attaches the box and raises
 * the soft keyboard on the UI thread. Each edit then goes to native code as unfinished, and an
 * editor action sends the text as finished and hides the box. Whether the box is showing is judged
 * only by whether it has a parent, so adding it to parentLayout and removing it is what changes
 * that state.
 */
package com.solsatra.android.GloftLBPH.GLUtils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.keyboard.KeyboardHideTask;

/**
 * Text entry for the engine: an edit line shown over the game with the system keyboard. Each change
 * of the text goes to the engine; the Done key sends the final text and hides the keyboard.
 */
public class VirtualKeyboard extends EditText {
	/**
	 * The most recently built keyboard; ShowKeyboard and HideKeyboard do nothing while it is null.
	 */
	public static VirtualKeyboard instance;
	/**
	 * The view that had focus just before the edit box was shown.
	 */
	public static View focusView;
	public static ViewGroup parentLayout;
	public final Activity activity;

	public static native void NativeKeyboardText(String text, boolean done);

	public VirtualKeyboard(Activity activity, ViewGroup group) {
		super(activity);
		this.activity = activity;
		instance = this;
		parentLayout = group;
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// ShowKeyboard calls setText before it adds the view, so this check keeps that
				// starting text from reaching the engine as a typed change.
				if (isKeyboardVisible()) NativeKeyboardText(s.toString(), false);
			}
		});
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				// Any editor action, not only Done, sends the text as final and hides the box;
				// returning true consumes the action.
				NativeKeyboardText(v.getText().toString(), true);
				HideKeyboard();
				return true;
			}
		});
	}

	public static boolean isKeyboardVisible() {
		return instance != null && instance.getParent() != null;
	}

	/** Called by the engine: shows the edit line holding text, with the system keyboard. */
	public static void ShowKeyboard(final String text) {
		final VirtualKeyboard keyboard = instance;
		if (keyboard == null) return;
		keyboard.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stops a second ShowKeyboard from adding the same view again, which would fail
				// because a view can have only one parent.
				if (isKeyboardVisible()) return;
				focusView = keyboard.activity.getCurrentFocus();
				keyboard.setText(text);
				parentLayout.addView(keyboard, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				keyboard.requestFocus();
				InputMethodManager imm = (InputMethodManager) keyboard.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(keyboard, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public static void HideKeyboard() {
		final VirtualKeyboard keyboard = instance;
		if (keyboard == null) return;
		InputMethodManager imm = (InputMethodManager) keyboard.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(keyboard.getWindowToken(), 0);
		// The soft keyboard is dismissed first, and the view is removed afterwards on the UI
		// thread.
		keyboard.activity.runOnUiThread(new KeyboardHideTask(keyboard));
	}
}
