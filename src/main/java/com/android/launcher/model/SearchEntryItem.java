/*
 * Desktop tile that hands the text of the shared search field to another app. Tapping the tile
 * calls click, which does nothing for empty text. Otherwise it launches one of two fixed packages,
 * chosen by the system language from HomeActivity, with the text as the search_key extra. getView
 * must run before bindListener, which uses the stored view.
 */
package com.android.launcher.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.HomeActivity;
import com.android.launcher.R;
import com.android.launcher.utils.TextCreator;

public class SearchEntryItem extends DesktopItem {
	
	private Context mContext;
	private TextCreator textCreator;
	private String language;

	private View mView;
	
	public final EditText searchInput;
	
	public void click() {
		String searchStr = searchInput.getText().toString();
		if(searchStr.length() > 0){
			String packageName = null;
			// Only the exact code "en" selects the first package; language must be non-null, as
			// equals is called on it.
			if(language.equals("en")){
				packageName = "com.android.vending";
			}else{
				packageName = "me.privilin.androidassist";
			}
			
			PackageManager pm = mContext.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN,null);
			// getLaunchIntentForPackage returns null when the package is absent or has no launcher
			// activity; then nothing happens and no error is shown.
			intent = pm.getLaunchIntentForPackage(packageName);
			if(intent != null){
				intent.setPackage(packageName);
				intent.putExtra("search_key", searchStr);
				mContext.startActivity(intent);
			}
		}
	}

	public SearchEntryItem(Context context, EditText searchGlobal) {
		mContext = context;
		textCreator = ((HomeActivity) mContext).textCreator;
		language = ((HomeActivity) mContext).systemLanguage;
		searchInput = searchGlobal;
	}
	
	@Override
	public void bindListener() {
		// bind listener
		mView.setOnClickListener(new SearchEntryItemOnClickListener());
	}
	
	public class SearchEntryItemOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			click();
		}
		
	}
	
	@Override
	public View getView(){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_app, null);
		
		TextView appLabelView = (TextView) view.findViewById(R.id.app_label);
		appLabelView.setText(textCreator.SEARCH_MORE_LABEL);
		
		ImageView appIconView = (ImageView) view.findViewById(R.id.app_icon);
		appIconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_more));
		
		mView = view;
		
		return view;
	}
	
}
