/*
 * Hands a LooseleafLayout the desktop items of a shared list from index start onward, binding each
 * item's listener as its view is fetched; add appends to that list and asks the host to add items,
 * so setHost must come first.
 */
package com.android.launcher.adapter;

import android.content.Context;
import android.view.View;

import com.android.launcher.layout.LooseleafLayout;
import com.android.launcher.model.DesktopItem;

import java.util.ArrayList;

public class LooseleafAdapter {
	ArrayList<DesktopItem> mData;
	Context mContext;
	int start;

	public LooseleafAdapter(Context context, ArrayList<DesktopItem> data, int start) {
		mData = data;
		mContext = context;
		this.start = start;
	}

	LooseleafLayout mHost;
	
	public int getCount() {
		// Clamps to zero: 10 items with start 4 give 6, with start 12 give 0.
		return mData.size() - start > 0 ? mData.size() - start : 0;
	}

	public View getView(int position) {
		DesktopItem desktopItem = mData.get(start + position);
		View view = desktopItem.getView();
    	desktopItem.bindListener();
		return view;
	}

	public void add(DesktopItem item) {
		mData.add(item);
		mHost.addItems();
	}
	
	public void setHost(LooseleafLayout looseleafLayout) {
		mHost = looseleafLayout;
	}
}
