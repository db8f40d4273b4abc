/*
 * Lists nine control-switch toggles with checkboxes and stores the user's choice as a bitmask,
 * where bit i is set when row i is checked. Labels and icons come from one of two parallel array
 * pairs chosen by IsTelecomControls. The adapter seeds each checkbox from its bit in the saved
 * value, which defaults to 511 (all nine bits set). The action bar's OK button builds the mask
 * from the checkboxes, broadcasts it, saves it to shared preferences and finishes, while Cancel
 * only finishes. mData must be built before the adapter, because the adapter sizes its checked
 * list from it.
 */
package com.android.launcher2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlSwitchActivity extends ListActivity {
	
	/**
	 * Index i in the name and drawable arrays of the same variant describes row i and bit i of the
	 * stored mask. The telecom variant differs only at index 6.
	 */
	private static final int []				ITEM_NAME_ID = {
		R.string.wifi_settings_title,
		R.string.bluetooth_settings_title,
		R.string.cell_data_string,
		R.string.gps_settings_title,
		R.string.toggle_torchlight,
		R.string.vibrator_settings_title,
		R.string.lockscreen_settings_title,
		R.string.screencapture_settings_title,
		R.string.qr_code_scanner_title,
	};
	
	private static final int []				ITEM_DRAWABLE_ID = {
		R.drawable.ic_systemui_wifi,
		R.drawable.ic_systemui_bluetooth,
		R.drawable.ic_systemui_mobile_data,
		R.drawable.ic_systemui_gps,
		R.drawable.ic_systemui_lightlight,
		R.drawable.ic_systemui_vibrator,
		R.drawable.ic_systemui_lockscreen,
		R.drawable.ic_systemui_screencapture,
		R.drawable.ic_systemui_qrcodescanner,
	};

	private static final int []				ITEM_NAME_ID_TELECOM = {
		R.string.wifi_settings_title,
		R.string.bluetooth_settings_title,
		R.string.cell_data_string,
		R.string.gps_settings_title,
		R.string.toggle_torchlight,
		R.string.vibrator_settings_title,
		R.string.airplane_settings_title,
		R.string.screencapture_settings_title,
		R.string.qr_code_scanner_title,
	};
	
	private static final int []				ITEM_DRAWABLE_ID_TELECOM = {
		R.drawable.ic_systemui_wifi,
		R.drawable.ic_systemui_bluetooth,
		R.drawable.ic_systemui_mobile_data,
		R.drawable.ic_systemui_gps,
		R.drawable.ic_systemui_lightlight,
		R.drawable.ic_systemui_vibrator,
		R.drawable.ic_systemui_airplane,
		R.drawable.ic_systemui_screencapture,
		R.drawable.ic_systemui_qrcodescanner,
	};
	
	MyAdapter adapter;
	private List<Map<String,Object>> 	mData;
	Context						mContext;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this; 
		configEditActionBar();

		mData = getData();
		
		adapter = new MyAdapter(this);
		setListAdapter(adapter);
	}
	
	/**
	 * The loop count is fixed at 9, so each array must have at least nine entries.
	 * IsTelecomControls is re-read on each pass. Checked state is kept in the adapter's mChecked
	 * list, not in the "select" entry.
	 */
	private List<Map<String,Object>> getData(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		for(int i = 0 ; i < 9; ++i){
			map = new HashMap<String,Object>();
			if(AlmostNexusSettingsHelper.IsTelecomControls(mContext)) {
				map.put("info", getString(ITEM_NAME_ID_TELECOM[i]));
				map.put("img",  ITEM_DRAWABLE_ID_TELECOM[i]);
			} else {
				map.put("info", getString(ITEM_NAME_ID[i]));
				map.put("img", ITEM_DRAWABLE_ID[i]);
			}
			map.put("select", true);
			list.add(map);
		}
		return list;
	}
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		int value = 0;
		for (int i = 0; i < adapter.mChecked.size(); i++) {
			value |= (adapter.mChecked.get(i) ? 1 : 0) << i; 
		}
    }
    
    /**
     * If there is no action bar, OK and Cancel never appear and nothing is saved or broadcast.
     */
    private void configEditActionBar(){
    	ActionBar actionBar = getActionBar();

    	if (actionBar != null) {        	        	
			LayoutInflater inflater = (LayoutInflater)getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
    		View customActionBarView = inflater.inflate(
    		        R.layout.action_bar_custom_layout, null);

	        View cancel_action_bar = customActionBarView.findViewById(R.id.cancel_action_layout);
	        View ok_action_bar = customActionBarView.findViewById(R.id.ok_action_layout);
	        
	        cancel_action_bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showInfo(R.string.sys_ui_cancel);
					finish();					
				}
			});
	        ok_action_bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mask is broadcast first, then persisted, and only then does the toast
					// show and the activity finish.
					int value = getValueBySetting();
					sendMsg(value);
		        	saveControlSwitch(value);
		        	showInfo(R.string.sys_ui_ok);
		        	finish();
				}
			});
    		// Show the custom action bar but hide the home icon and title
	        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, 
	        		ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );
	        actionBar.setCustomView(customActionBarView);
    	}
    	
    }
    
    /**
     * Sends the mask as an int extra named "value" on the com.systemUI.controlswitch action.
     */
    void sendMsg(int value){
		Intent sendMsgIntent = new Intent("com.systemUI.controlswitch");
		sendMsgIntent.putExtra("value", value);
		sendBroadcast(sendMsgIntent);    	    	
    }
    
    void showInfo(int resid) {
    	String message = mContext.getResources().getString(resid);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();    	
    }
    
    /**
     * Writes to the same file and key that getSettingValue reads; commit writes synchronously
     * before finish runs.
     */
    private void saveControlSwitch(int value){

    	final String SETTINGS_PREFERENCE = "com.android.launcher.controlswitch";
    			
    	SharedPreferences mPref = getSharedPreferences(SETTINGS_PREFERENCE, 
				  Context.MODE_PRIVATE);

    	SharedPreferences.Editor prefsEdit = mPref.edit();

    	prefsEdit.putInt("systemUI_setting_value", value);
    	prefsEdit.commit();
    }
    
    /**
     * ORs each checked row into bit i. Example: rows 0 and 2 checked give binary 101, which is 5;
     * nine rows fit easily in an int.
     */
    private int getValueBySetting(){
		int value = 0;
		for (int i = 0; i < adapter.mChecked.size(); i++) {
			value |= (adapter.mChecked.get(i) ? 1 : 0) << i; 
		}		
		Log.d("ControlSwitchActivity", "getSettingValue = "+Integer.toBinaryString(value));
		return value;    	
    }
    
    private int getSettingValue(){
    	final String SETTINGS_PREFERENCE = "com.android.launcher.controlswitch";
    	
    	SharedPreferences mPref = getSharedPreferences(SETTINGS_PREFERENCE, 
    				  Context.MODE_PRIVATE);

    	// 511 is 2^9 - 1, so all nine rows start checked until a value has been saved.
    	int defaultValue = 511;
    	int value = mPref.getInt("systemUI_setting_value",defaultValue);
    	Log.d("ControlSwitchActivity", "getSettingValue = "+Integer.toBinaryString(value));
    	return value;
    }
    
	public final class ViewHolder{
		public ImageView img;
		public TextView name;
		CheckBox selected;
	}
	
    public class MyAdapter extends BaseAdapter {

    	
		private LayoutInflater mInflater;
		
		/**
		 * One entry per row: the index equals both the list position and the bit number.
		 */
		List<Boolean> mChecked;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
			mChecked = new ArrayList<Boolean>();
			// mMoveValue walks through 1, 2, 4, and so on, testing one bit per row. Example: a
			// saved value of 5 gives checked, unchecked, checked, and then unchecked for the
			// remaining rows.
			int bFlag, mMoveValue = 1;
			int defaultValue = getSettingValue();
			boolean bValue = true;
			for (int i = 0; i < mData.size(); i++){
				bFlag = (mMoveValue & defaultValue) ;
				Log.d("ControlSwitchActivity", "defaultValue/mMoveValue/mBFlag =" + defaultValue + "  " + mMoveValue +" " + bFlag);
				bValue  = bFlag == 0 ? false : true;
				mChecked.add(bValue);
				mMoveValue <<= 1;
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;  
	        if (convertView == null) {  
	            viewHolder = new ViewHolder();  
	            convertView = mInflater.inflate(R.layout.control_switch_list_line, null);
	            viewHolder.img = (ImageView)convertView.findViewById(R.id.cs_item_icon);
	            viewHolder.name = (TextView)convertView.findViewById(R.id.cs_item_label);
	            viewHolder.selected = (CheckBox)convertView.findViewById(R.id.cs_item_checker);
	            convertView.setTag(viewHolder);  
	        } else {  
	            viewHolder = (ViewHolder) convertView.getTag();  
	        } 
	        // Rebind on every call so a recycled row updates its current position
	        viewHolder.selected.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					// Records the new state so getValueBySetting sees it; rows that are recycled
					// later are restored from mChecked by setChecked below.
					mChecked.set(position, cb.isChecked());						
				}
			});
	        // The icon is applied as the view's background, not as its image source.
	        viewHolder.img.setBackgroundResource((Integer)mData.get(position).get("img"));
	        viewHolder.name.setText((String)mData.get(position).get("info"));
	       
	        // setChecked does not fire the click listener, so rebinding a row never rewrites
	        // mChecked.
	        viewHolder.selected.setChecked(mChecked.get(position));
	        return convertView;
		}

    }
    
    
}
