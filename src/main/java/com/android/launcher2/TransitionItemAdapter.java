/*
 * Draws each map in the shared list as a language_item row with its dot, its name and a radio
 * button set from "CHECKED". getItem and getItemId return null and 0, so callers read the list
 * directly.
 */
package com.android.launcher2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class TransitionItemAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Map<String, Object>> itemList;
	private RadioButton mRadioButton;
	
	public TransitionItemAdapter(Context c, List<Map<String, Object>> til){
		mInflater=LayoutInflater.from(c);  
		itemList = til;
	}

	public int getCount() { return itemList.size(); }

	public Object getItem(int arg0) { return null; }

	public long getItemId(int arg0) { return 0; }
	
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// A holder is made only for a new row view and kept in its tag, so reused views skip the
		// findViewById lookups.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.language_item, null);
			holder.tagcolor = (ImageView)convertView.findViewById(R.id.itemIcon);
			holder.itemname = (TextView)convertView.findViewById(R.id.itemName);
			holder.cb = (RadioButton)convertView.findViewById(R.id.itemcheckRadio);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tagcolor.setBackgroundResource((Integer) itemList.get(position).get("IMG"));
		holder.itemname.setText((String)itemList.get(position).get("ITEMNAME"));
		holder.ckd = (String)itemList.get(position).get("CHECKED");
		
		// "t" checks the button and records it for getRadioButton; any other value unchecks it.
		if(holder.ckd.equals("t")){
			mRadioButton = holder.cb;
			holder.cb.setChecked(true);
        }else{
           holder.cb.setChecked(false);
        }
		return convertView;
	}
	
    public RadioButton getRadioButton(){
    	return mRadioButton;
    }
}
