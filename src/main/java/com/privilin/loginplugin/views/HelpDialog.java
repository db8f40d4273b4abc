/*
 * The text is fixed at construction, and onCreate, which runs when the dialog is first shown,
 * wraps it in a TextView as the whole content.
 */
package com.privilin.loginplugin.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a screen's help text.
 */
public class HelpDialog extends Dialog {
	private final String text;

	public HelpDialog(Context context, String text) {
		super(context);
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(getContext());
		view.setText(text);
		setContentView(view);
	}
}
