/*
 * Shows the transition styles from a string array, each with a colored dot and a radio button,
 * with the stored effect type checked. Tapping another row stores its index as the effect type and
 * broadcasts "translation_effect_changed" with that index under "trans_effect_type". Each row's
 * check state lives in its itemList map as "CHECKED" "t" or "f", and TransitionItemAdapter draws
 * the rows from those maps.
 */
package com.android.launcher2;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TransitionActivity extends ListActivity {
	private TransitionItemAdapter mTransitionItemAdapter;
	private Context mContext;
	private String[] mItems;
	/**
	 * createAdapter reads mIcon[i] for each style, so the style array must not be longer than
	 * these 11 entries.
	 */
	private int[] mIcon ={R.drawable.point_blue,R.drawable.point_cyan,
			R.drawable.point_green,R.drawable.point_orange,
			R.drawable.point_pink,R.drawable.point_purple,
			R.drawable.point_yellow,R.drawable.point_red,
			R.drawable.point_black,R.drawable.point_white,
			R.drawable.point_blue
	 		};
	private List<Map<String, Object>> itemList;
    private boolean[] checkboxstate;
    private RadioButton mRadioButton;
    /**
     * Index of the checked row, used both as list position and as the stored effect type.
     */
    private int selectAnimation;

    public TransitionActivity(){
		mContext = this;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = this.getResources().getStringArray(R.array.transition_stytle);
		checkboxstate = new boolean[mItems.length];
		selectAnimation = AlmostNexusSettingsHelper.getEffectType(TransitionActivity.this);
		Log.d("devlog","selectAnimation="+selectAnimation);
		// Exactly one flag is set when the stored type is within range; if it is out of range,
		// none is set.
		for(int i = 0; i < mItems.length; i++){
			if(i == selectAnimation){
				checkboxstate[i] = true;
			}else{
				checkboxstate[i] = false;
			}
		}
		createAdapter();
		setListAdapter(mTransitionItemAdapter);
	}
	
    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
		Log.d("TransitionActivity", "onItemClick");
		ViewHolder holder = new ViewHolder();
        holder.cb = (RadioButton)v.findViewById(R.id.itemcheckRadio);
        holder.ckd = (String)itemList.get(position).get("CHECKED");

        // On the first tap, takes the checked button the adapter recorded while drawing.
        if(mRadioButton == null){
        	mRadioButton = mTransitionItemAdapter.getRadioButton();
        }
        Log.d("devlog","mCheckBox="+mRadioButton+"holder.cb="+holder.cb+"position="+position);
        // Tapping the row that is already selected changes nothing and sends nothing.
        if(position != selectAnimation){
        	if(mRadioButton != null){
        		mRadioButton.setChecked(false);
        	}
			holder.cb.setChecked(true);
        	mRadioButton = holder.cb;
        	// Range check because the stored type may not match any row.
        	if(selectAnimation >= 0 && selectAnimation < itemList.size()){
        		itemList.get(selectAnimation).put("CHECKED", "f");
        	}
        	itemList.get(position).put("CHECKED", "t");
        	selectAnimation = position;
        	// The setting is saved before the broadcast.
        	AlmostNexusSettingsHelper.setEffectType(TransitionActivity.this, position);
        	Intent intent = new Intent();
			intent.setAction("translation_effect_changed");
			intent.putExtra("trans_effect_type", position);
			sendBroadcast(intent);
        }
	}
	
	
	private void createAdapter(){
		itemList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < mItems.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("IMG",mIcon[i]);
			map.put("ITEMNAME", mItems[i]);
    		if(checkboxstate[i])
    			map.put("CHECKED", "t");
    		else
    			map.put("CHECKED", "f");
			
			itemList.add(map);
		}
		mTransitionItemAdapter = new TransitionItemAdapter(mContext, itemList);
	}
	
	@Override
    protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}
	
	

}
