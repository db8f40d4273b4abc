/*
 * Feeds a list of records to a list view, one TextView per row showing String.valueOf of the
 * record. A recycled row is reused only when it is a TextView. The list is held, not copied, so
 * changes to it appear after notifyDataSetChanged.
 */
package com.privilin.payPlugin.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A history list's records, one line each.
 */
public class ConsumeRecordAdapter extends BaseAdapter {
	private final Context context;
	private final List records;

	public ConsumeRecordAdapter(Context context, List records) {
		this.context = context;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids move when records are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other kind of recycled view is dropped and a fresh TextView is made.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		row.setText(String.valueOf(records.get(position)));
		return row;
	}
}
