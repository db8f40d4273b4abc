/*
 * Renames PromptDialog's setters: setContentText writes the message line and setSubContentText the
 * detail line. Both buttons behave as in PromptDialog.
 */
package com.privilin.loginplugin.views;

import android.content.Context;

/**
 * A PromptDialog whose lines are called content and sub content.
 */
public class TipDialog extends PromptDialog {
	public TipDialog(Context context) {
		super(context);
	}

	public void setContentText(String text) {
		setMessage(text);
	}

	public void setSubContentText(String text) {
		setDetail(text);
	}
}
