/*
 * Shows a list of strings in a BaseCustomDialog with no bottom buttons and reports the picked item
 * through AlertDialogCallback. A tap stores the position in mPosition, sends the item text and
 * position to onTextChange, and closes the dialog; changePage later sends that stored position to
 * onNextChange. setCallback must be called before a tap or either change method, since the
 * callback is used without a null check.
 */
package com.tortafen.account.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tortafen.accountsystem.R;

public class RegisterAlertDialog {
	
	/**
	 * Stays 0 until an item is tapped, so changePage before any choice reports the first item.
	 */
	public int mPosition = 0;
	private BaseCustomDialog mBaseCustomDialog;
	private Context mContext;
	private ListAdapter mListAdapter;
	private String mTitle;
	private String mChooseItem;
	private String[] mDataList;
	private AlertDialogCallback mAlertDialogCallback;

	public interface AlertDialogCallback {
		void onTextChange(String targetText, int position);
		void onNextChange(int position);
	}
	
	public RegisterAlertDialog(Context context, String title, String[] dataList) {
		
		mBaseCustomDialog = new BaseCustomDialog(context, R.style.AppThemeDialog);
		
		mContext = context;
		mTitle = title;
		mDataList = dataList;
		
		mBaseCustomDialog.setTitle(mTitle);
		mBaseCustomDialog.setBottomButtonsGone();
		// Puts the list right at the top of the content area.
		mBaseCustomDialog.setCustomViewMarginTop(0);
		
		initListAdapter();
	}
	
	public void setCallback(AlertDialogCallback callback) {
		mAlertDialogCallback = callback;
	}
	
	public void changeText(String targetText) {
		mAlertDialogCallback.onTextChange(targetText, mPosition);
	}
	
	public void changePage() {
		mAlertDialogCallback.onNextChange(mPosition);
	}
	
	void initListAdapter() {		
		ListView listView = new ListView(mContext);
		
		mListAdapter = new ArrayAdapter<String>(mContext, R.layout.list_choice_indicator, R.id.dialog_list_item_title, mDataList);
		listView.setAdapter(mListAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				changeText(mDataList[position]);
				mBaseCustomDialog.dismiss();
			}
		});
		mBaseCustomDialog.setView(listView);
	}
	
	public BaseCustomDialog show() {
		mBaseCustomDialog.show();
		return mBaseCustomDialog;
	}
}
