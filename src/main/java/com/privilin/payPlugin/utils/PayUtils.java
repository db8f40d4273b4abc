/*
 * Gathers static helpers for the recharge page: parsing amount text and preset entries, checking
 * the custom amount box, and the tile ids it looks up again. Its two exit hooks tell the pay or
 * recharge presenter, reached through the PayManager singleton, that the user cancelled.
 */
package com.privilin.payPlugin.utils;

import android.widget.EditText;

import com.privilin.payPlugin.PayManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge page's amount helpers and the ids of its amount tiles, and what leaving the pay or
 * recharge page tells the pay SDK.
 */
public class PayUtils {
	/**
	 * These alias ViewIds constants so the page can find the custom amount box and the select
	 * marks with findViewById.
	 */
	public static final int customAmountEditId = ViewIds.INPUT_EDIT_ID;
	public static final int customAmountMarkId = ViewIds.INPUT_SELECT_ICON_ID;
	public static final int selectedMarkId = ViewIds.NORMAL_SELECT_ICON_ID;

	/** The number in an amount text such as "100元". */
	public static float parseAmount(String text) {
		// Every character but digits and dots is stripped before parsing, so "100元" gives 100.0;
		// text with no digits, or with two dots, makes Float.parseFloat throw
		// NumberFormatException.
		return Float.parseFloat(text.replaceAll("[^0-9.]", ""));
	}

	/** Each "amount,bonus" entry as {amount, bonus}. */
	public static List parsePreferentialList(List entries) {
		List amounts = new ArrayList();
		for (Object entry : entries) {
			// A split limit of 2 keeps any later commas in the bonus part: "100,10" gives
			// {"100","10"}, and an entry with no comma gives a one-element array.
			amounts.add(String.valueOf(entry).split(",", 2));
		}
		return amounts;
	}

	public static boolean isEditEmpty(EditText edit) {
		// A null view counts as empty, and so does text made only of whitespace.
		return edit == null || edit.getText().toString().trim().isEmpty();
	}

	/** The pay page was left: the payment is cancelled. */
	public static void onBackClicked() {
		PayManager.getInstance().getPayPresenter().notifyCancel();
	}

	/** The recharge page was left: the recharge is cancelled. */
	public static void releaseResources() {
		PayManager.getInstance().getRechargePresenter().notifyCancel();
	}
}
