/*
 * Wraps one launchable activity, found as a ResolveInfo, as a desktop tile. The constructor reads
 * the icon, label, package and activity class, and derives the sort priority, the system-app flag
 * and a search hint. It also takes the text table from the hosting HomeActivity. getView inflates
 * the tile and keeps it. bindListener then wires a tap to a handler message that starts the
 * activity and a long press to an uninstall prompt, so getView must run before bindListener.
 */
package com.android.launcher.model;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher.HomeActivity;
import com.android.launcher.R;
import com.android.launcher.utils.ChineseUtils;
import com.android.launcher.utils.CmdUtils;
import com.android.launcher.utils.IconUtils;
import com.android.launcher.utils.TextCreator;

public class AppItem extends DesktopItem {
	
	private String packageName;
	private String entranceName;
	
	private PackageManager pm;
	private Drawable icon;
	private String label;
	private View mView;
	
	private Context mContext;
	
	private TextCreator textCreator;
	
	private String mHint;
	
	private boolean isSystemApp;

	public AppItem(Context context, PackageManager pm, ResolveInfo ri) {
		this.pm = pm;
		mContext = context;
		icon = ri.loadIcon(pm);
		label = ri.loadLabel(pm).toString();
		packageName = ri.activityInfo.packageName;
		entranceName = ri.activityInfo.name;
		
		try {
			PackageInfo pack = pm.getPackageInfo(packageName, 0);
			if(packageName.equals("me.privilin.androidassist")){
				// A fixed package gets priority 10, below any real first-install time in
				// milliseconds, so compareTo orders it ahead of the other apps.
				mPriority = 10;
			}else {
				mPriority = pack.firstInstallTime;
			}
			isSystemApp = (pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ? true : false;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, mPriority stays 0 and isSystemApp stays false, so the
			// item sorts first and is offered for uninstall.
			e.printStackTrace();
		}
		
		mTag = packageName;
		
		// The cast requires the context to be a HomeActivity; any other context throws
		// ClassCastException here.
		textCreator = ((HomeActivity) mContext).textCreator;
		
		// The hint is getFullPinYin of the package name plus label, followed by the raw label;
		// getSearchHint returns it unchanged.
		mHint = ChineseUtils.getFullPinYin(mTag + label) + label;
	}
	
	public void uniformIcon(int roundRadius){
		// Replaces the stored icon, so only views built by later getView calls show the uniform
		// one.
		icon = IconUtils.uniformIcon(icon, roundRadius);
	}
	
	@Override
	public void bindListener() {
		// bind listener
		mView.setOnClickListener(new AppItemClickListener());
		mView.setOnLongClickListener(new AppItemLongClickListener());
	}
	
	@Override
	public View getView(){
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_app, null);
		
		TextView appLabelView = (TextView) view.findViewById(R.id.app_label);
		appLabelView.setText(label);
		
		ImageView appIconView = (ImageView) view.findViewById(R.id.app_icon);
		appIconView.setImageDrawable(icon);
		
		mView = view;
		
		return view;
	}
	
	public boolean isSystemAppExceptHMW(){
		// Two fixed packages report false even when flagged as system apps; every other package
		// returns the flag read in the constructor.
		if(packageName.equals("me.privilin.androidassist")
				|| packageName.equals("me.privilin.helpcenter")){
			return false;
		}
		return isSystemApp;
	}
	
	class AppItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// ask the home activity to start the app
			try{
				ComponentName componentName = new ComponentName(packageName,entranceName);
				Message msg = new Message();
				msg.what = 111;
				msg.obj = componentName;
				// The activity is not started here: HomeActivity's handler receives code 111 with
				// the component, and any exception on the way is only logged.
				HomeActivity.getHandler().sendMessage(msg);
			}catch (Exception e) {
				HomeActivity.logger("cbx", "item onclick error:" + e.toString());
			}
		}
	}
	
	class AppItemLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			if(isSystemApp){
				String prompt = textCreator.UNINSTALL_SYSTEM_APP;
				Toast.makeText(mContext, prompt, Toast.LENGTH_LONG).show();
			}else{
				// confirm uninstall dialog
				DialogInterface.OnClickListener dialogClickListener = new UninstallDialogClickListener();
				String title = textCreator.UNINSTALL_PROMPT_TITLE;
				String message = textCreator.UNINSTALL_PROMPT_MASSAGE;
				String positiveBtnLabel = textCreator.UNINSTALL_PROMPT_POSITIVE;
				String negativeBtnLabel = textCreator.UNINSTALL_PROMPT_NEGATIVE;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton(positiveBtnLabel, dialogClickListener);
				builder.setNegativeButton(negativeBtnLabel, dialogClickListener);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			// Returning true consumes the long press, so the tap listener does not also fire.
			return true;
		}
		
	}
	
	class UninstallDialogClickListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button uninstalls; the negative button just reaches the dismissal
			// below.
			case DialogInterface.BUTTON_POSITIVE:
				// uninstall application
				CmdUtils.silentUninstall(packageName);
				break;
			}
			dialog.dismiss();
		}
	}

	@Override
	public String getSearchHint() {
		return mHint;
	}
}
