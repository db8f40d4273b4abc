/*
 * Reuses the record adapter's single-line rows unchanged for recharge records and adds only its
 * own type.
 */
package com.privilin.payPlugin.view.adapter;

import android.content.Context;

import java.util.List;

/**
 * The recharge history's records, one line each.
 */
public class RechargeRecordAdapter extends ConsumeRecordAdapter {
	public RechargeRecordAdapter(Context context, List records) {
		super(context, records);
	}
}
