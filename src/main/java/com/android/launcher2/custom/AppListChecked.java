/*
 * Lets the user choose which launchable activities are allowed and saves that choice to shared
 * preferences. onCreate finds every MAIN/LAUNCHER activity and fills a matching boolean array from
 * CustomContact.checkIsCustomAppClass. It then binds the list and the array to a multiple-choice
 * list view. Each tap toggles an entry in the array, up to a cap of MAX_SELECT, and updates a
 * counter and its label; the adapter reads the array every time it draws a row. The OK button
 * writes the checked entries as a string set under KEY_CUSTOM_APPS, and both buttons then close
 * the screen.
 */
package com.android.launcher2.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListChecked extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private static final String TAG = "AppListChecked";
	/**
	 * Upper limit on checked entries: once countSelect reaches it, onItemClick will not check more
	 * rows, but it always lets a row be unchecked.
	 */
	private static final int MAX_SELECT=100;
	
	private ListView appListLv;
	private AppListAdapter adapter;
	private List<ResolveInfo> appListData=null;
	private TextView checkedInfoTv;

	/**
	 * Indexed by position in appListData and shared by the click handler, the adapter and the save
	 * step; it is the only record of which rows are checked.
	 */
	private boolean[] isCheckedArray;
	private int countSelect;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(CustomContact.CUSTOM_APP_PREFERENCE, MODE_PRIVATE);
        setContentView(R.layout.activity_app_checked_list);
        
        getResources();

        findViewById(R.id.cancelBtn).setOnClickListener(this);
        findViewById(R.id.okBtn).setOnClickListener(this);

        appListLv=(ListView) findViewById(R.id.appList);

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		// appListData has to be loaded before initCheckArry sizes the array from it and before the
		// adapter is built.
		appListData = getPackageManager().queryIntentActivities(mainIntent, 0);
		
		initCheckArry();
		
		checkedInfoTv=(TextView) findViewById(R.id.countInfo);
		checkedInfoTv.setText(getCheckInfo(countSelect));
		
		adapter=new AppListAdapter(this,appListData);
		appListLv.setAdapter(adapter);
		 appListLv.setItemsCanFocus(false); 
		 appListLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		appListLv.setOnItemClickListener(this);
		
	}

	/**
	 * Passes isCustom as true, so while CUSTOM_APP is null every app starts checked: with 30
	 * launchable activities, countSelect starts at 30. Otherwise only activities whose
	 * "{package/class}" string is in CUSTOM_APP start checked. The array has one extra slot past
	 * the list, and it stays false.
	 */
	private void initCheckArry(){
		isCheckedArray=new boolean[appListData.size()+1];
		for(int i=0;i<appListData.size();i++){
			if(CustomContact.checkIsCustomAppClass(appListData.get(i).activityInfo.packageName, appListData.get(i).activityInfo.name,true)){
				countSelect++;
				isCheckedArray[i]=true;
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getResources();
		// Example: with countSelect at 100, tapping an unchecked row only shows the toast, while
		// tapping a checked row still unchecks it and drops the count to 99.
		if(countSelect>=MAX_SELECT && !isCheckedArray[position]){
			Toast.makeText(this, getCheckInfo(MAX_SELECT), Toast.LENGTH_SHORT).show();
		}else{
			isCheckedArray[position]=!isCheckedArray[position];
			if(isCheckedArray[position]){
				countSelect++;
			}else{
				countSelect--;
			}
			checkedInfoTv.setText(getCheckInfo(countSelect));
			
			// Needed because getView draws the check mark from isCheckedArray, not from the
			// ListView's own choice state.
			adapter.notifyDataSetChanged();
		}
	}
	
	private String getCheckInfo(int state){
		String info= getResources().getString(R.string.select_count);
		return String.format(info, state);
	}
	
	private class AppListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		List<ResolveInfo> datalist;
		public AppListAdapter(Context context,List<ResolveInfo> datalist){
			inflater=LayoutInflater.from(context);
			this.datalist=datalist;
		}
		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				convertView=inflater.inflate(R.layout.item_listview_check, null);
				viewHolder=new ViewHolder();
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.title=(CheckedTextView)convertView.findViewById(R.id.title);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			ResolveInfo app=datalist.get(position);
				viewHolder.icon.setImageDrawable(app.activityInfo.loadIcon(getPackageManager()));
				viewHolder.title.setText(app.activityInfo.loadLabel(getPackageManager()));
				// Set on every bind, because a recycled row would otherwise keep the check mark of
				// the position it last showed.
				viewHolder.title.setChecked(isCheckedArray[position]);
				return convertView;
		}
		class ViewHolder{
			ImageView icon;
			CheckedTextView title;
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			break;
		case R.id.okBtn:
			Set<String> list=new HashSet<String>();
			// Entries use the same "{package/class}" form that checkIsCustomAppClass matches; the
			// trailing array slot is never true, so get is never called past the end of the list.
			for(int i=0;i<isCheckedArray.length;i++){
				if(isCheckedArray[i]){
					list.add("{"+appListData.get(i).activityInfo.packageName+"/"+appListData.get(i).activityInfo.name+"}");
				}
			}
			// commit writes to preferences synchronously before finish; nothing here assigns
			// CustomContact.CUSTOM_APP.
			sp.edit().putStringSet(CustomContact.KEY_CUSTOM_APPS,list).commit();
			break;
		default:
			break;
		}
		// Reached for both buttons, so Cancel closes the screen without saving anything.
		finish();
	}
	
}
