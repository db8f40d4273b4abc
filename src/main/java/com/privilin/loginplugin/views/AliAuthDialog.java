/*
 * Both methods make a single OK button the whole content and show the dialog at once.
 */
package com.privilin.loginplugin.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.privilin.loginplugin.bean.AuthMessage;
import com.privilin.payPlugin.PayManager;
import com.privilin.payPlugin.callback.OnPayListener;
import com.privilin.payPlugin.infos.ZHPayOrderInfo;
import com.privilin.payPlugin.utils.PayType;

/**
 * The identity check notice; its button hands over to the caller.
 */
public class AliAuthDialog extends Dialog {
	public AliAuthDialog(Activity activity) {
		super(activity);
	}

	public void showAuthMessage(AuthMessage message, String type, android.view.View.OnClickListener callback) {
		Button confirm = new Button(getContext());
		confirm.setText(android.R.string.ok);
		// The dialog does not dismiss itself on this path; the callback must do it, as
		// DialogCallback does.
		confirm.setOnClickListener(callback);
		setContentView(confirm);
		show();
	}

	/** The no-password Alipay notice for an order: its button pays the order that way. */
	public void setup(ZHPayOrderInfo order, Context context, OnPayListener listener) {
		Button confirm = new Button(context);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(v -> {
			// The dialog closes first, and the listener is added before the payment starts, so it
			// is registered when the payment reports back.
			dismiss();
			PayManager.getInstance().getPayManagerCore().addPayListener(listener);
			// The Alipay no-password type is chosen by its index, with no extra data.
			PayManager.getInstance().getPayManagerCore().payByType(PayType.ALI_MM.getIndex(), null);
		});
		setContentView(confirm);
		show();
	}
}
