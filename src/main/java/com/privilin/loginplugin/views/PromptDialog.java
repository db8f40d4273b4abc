/*
 * A Dialog that stacks message, detail, cancel and confirm in a vertical layout built in its
 * constructor. Cancel always dismisses. Confirm gets no listener here, so callers attach one
 * through getConfirmButton; nothing in this class dismisses on confirm.
 */
package com.privilin.loginplugin.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a detail line and cancel and confirm buttons.
 */
public class PromptDialog extends Dialog {
	private final TextView message;
	private final TextView detail;
	private final Button cancel;
	private final Button confirm;

	public PromptDialog(Context context) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(context);
		detail = new TextView(context);
		cancel = new Button(context);
		confirm = new Button(context);
		layout.addView(message);
		layout.addView(detail);
		layout.addView(cancel);
		layout.addView(confirm);
		// The content is set in the constructor, so the text setters work both before and after
		// show.
		setContentView(layout);
		cancel.setOnClickListener(v -> dismiss());
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setDetail(String text) {
		detail.setText(text);
	}

	public void setCancelText(String text) {
		cancel.setText(text);
	}

	public void setConfirmText(String text) {
		confirm.setText(text);
	}

	/**
	 * Handing out the button lets the caller set its click handling and also its enabled state.
	 */
	public Button getConfirmButton() {
		return confirm;
	}
}
