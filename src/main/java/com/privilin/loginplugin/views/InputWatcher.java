/*
 * After each edit, the field's text goes through filterInput and is replaced when the filter
 * changes it.
 */
package com.privilin.loginplugin.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps only the characters ZHBindView.filterInput allows in an input field.
 */
final class InputWatcher implements TextWatcher {
	private final EditText editText;

	InputWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String filtered = ZHBindView.filterInput(text);
		// setText fires this watcher again, and the second pass finds no change and stops, so
		// filterInput must return its own output unchanged.
		if (!filtered.equals(text)) {
			editText.setText(filtered);
			// setText puts the cursor at the start, so it is moved back to the end.
			editText.setSelection(filtered.length());
		}
	}
}
