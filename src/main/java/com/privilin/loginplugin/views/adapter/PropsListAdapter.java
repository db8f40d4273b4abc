/*
 * An adapter over a caller-supplied raw List of PropsInfo that renders each as one TextView line
 * and forwards row taps to one optional listener. setData and appendData change that same list in
 * place, so the caller's list changes too, and both notify the attached list view.
 */
package com.privilin.loginplugin.views.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privilin.payPlugin.protocol.getactivity.PropsInfo;

import java.util.List;

/**
 * The account's props, one row each (name, count, bonus scale); tapping a row picks it.
 */
public class PropsListAdapter extends BaseAdapter {
	public interface OnItemSelectListener {
		void onItemSelect(PropsInfo prop);
	}

	private final Context context;
	private final List props;
	private OnItemSelectListener listener;

	public PropsListAdapter(Context context, List props) {
		this.context = context;
		this.props = props;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.listener = listener;
	}

	public void setData(List data) {
		// Clears, then appends; an empty list leaves the adapter empty. Passing the adapter's own
		// list would clear it before copying.
		props.clear();
		appendData(data);
	}

	public void appendData(List data) {
		props.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return props.size();
	}

	@Override
	public Object getItem(int position) {
		return props.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast throws ClassCastException if the list holds anything other than PropsInfo.
		final PropsInfo prop = (PropsInfo) props.get(position);
		// A recycled row is reused only when it is a TextView. The click listener is set again on
		// every bind, so a reused row never keeps an old item.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// A prop named Gem with count 3 and scale 10 shows as Gem x3 10%.
		row.setText(prop.getName() + " x" + prop.getCount() + " " + prop.getScale() + "%");
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so one set after binding still gets the
				// taps.
				if (listener != null) {
					listener.onItemSelect(prop);
				}
			}
		});
		return row;
	}
}
