/*
 * Only the ten digits are accepted, so no sign or decimal point gets in, and the number input type
 * brings up a numeric keyboard.
 */
package com.privilin.loginplugin.views;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets only digits into the custom amount field.
 */
final class AmountKeyListener extends NumberKeyListener {
	@Override
	protected char[] getAcceptedChars() {
		return new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_NUMBER;
	}
}
