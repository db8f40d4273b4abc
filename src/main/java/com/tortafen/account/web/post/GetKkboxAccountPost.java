/*
 * Sends NoMessagePost's pass-code-only JSON under its own type name.
 */
package com.tortafen.account.web.post;

import android.content.Context;

/**
 * A request with no data but its pass code.
 */
public class GetKkboxAccountPost extends NoMessagePost {

	public GetKkboxAccountPost(Context context) {
		super(context);
	}
}
