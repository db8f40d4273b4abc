package com.android.launcher2;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * Holds a list row's views so getView need not look them up again on recycled rows.
 */
public class ViewHolder {
	public ImageView tagcolor;
	public TextView itemname;
	public RadioButton cb;
	public String ckd; //to keep the state of radio button
}
