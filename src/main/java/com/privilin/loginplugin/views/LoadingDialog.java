/*
 * All views are built in the constructor but laid out only on the first show, and after that
 * callers toggle the spinner and the two buttons. Several public methods are plain aliases that
 * forward to one another, so either name has the same effect.
 */
package com.privilin.loginplugin.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The spinner shown while a request runs, with its message; it cannot be cancelled by back. The pay
 * screens also give it a confirm button (shown at the end) and a cancel button.
 */
public class LoadingDialog extends Dialog {
	private final ProgressBar progress;
	private final TextView message;
	private final Button confirm;
	private final Button cancel;

	public LoadingDialog(Context context) {
		super(context);
		progress = new ProgressBar(context);
		message = new TextView(context);
		confirm = new Button(context);
		confirm.setText(android.R.string.ok);
		// Both buttons start hidden: confirm appears through showConfirm or setSuccess, and cancel
		// appears only once a cancel listener is set.
		confirm.setVisibility(View.GONE);
		cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setVisibility(View.GONE);
	}

	public void initView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(progress);
		layout.addView(message);
		layout.addView(confirm);
		layout.addView(cancel);
		setContentView(layout);
	}

	public void bindEvents() {
		// Not cancelable, so neither back nor a touch outside closes it, and closing it takes a
		// call to dismiss.
		setCancelable(false);
	}

	@Override
	public void show() {
		// A message with no parent means the layout was never built; building it twice would
		// throw, because a view cannot be added to a second parent.
		if (message.getParent() == null) {
			initView();
			bindEvents();
		}
		super.show();
	}

	public void setMessage(String text) {
		// Works before the first show, since the TextView exists from the constructor.
		message.setText(text);
	}

	public CharSequence getMessage() {
		return message.getText();
	}

	public void showLoading() {
		progress.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progress.setVisibility(View.GONE);
	}

	public void showProgress() {
		showLoading();
	}

	public void hideProgress() {
		hideLoading();
	}

	public void stopSpinner() {
		hideLoading();
	}

	public void showConfirm() {
		confirm.setVisibility(View.VISIBLE);
	}

	public void showConfirmButton() {
		showConfirm();
	}

	/** Done: the spinner goes and the confirm button comes. */
	public void setSuccess() {
		hideLoading();
		showConfirm();
	}

	/** Back to a spinner without buttons. */
	public void reset() {
		showLoading();
		// Only confirm is hidden, so a cancel button that was made visible stays shown.
		confirm.setVisibility(View.GONE);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirm.setOnClickListener(listener);
	}

	public void setConfirmClickListener(View.OnClickListener listener) {
		setConfirmListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		setCancelClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(listener);
	}
}
