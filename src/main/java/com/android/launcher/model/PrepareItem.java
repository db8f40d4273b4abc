/*
 * Desktop tile for an app that is queued, downloading or installing. The constructor takes the
 * download's icon or a default one, passes either through uniformIcon, and sets a priority near
 * Long.MAX_VALUE. getView builds the tile with a circular progress mask. update, pause, start and
 * setLabelPrepare then change that mask and the label, so they need getView first. Taps and
 * confirmed deletes go to HomeActivity's handler as messages carrying the package name.
 */
package com.android.launcher.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.HomeActivity;
import com.android.launcher.R;
import com.android.launcher.layout.CircularProgressBar;
import com.android.launcher.utils.FastClickCheckUtils;
import com.android.launcher.utils.IconUtils;
import com.android.launcher.utils.TextCreator;

import java.util.Random;

public class PrepareItem extends DesktopItem {

	public DownloadAppInfo mDownloadAppInfo;
	// 3: waiting, 4: paused, 5: installing
	public int downloadState = 3;
	
	private Context mContext;
	private TextCreator textCreator;
	
	private View mView;
	private Drawable icon;
	private TextView appLabelView;
	private CircularProgressBar mask;
	int mProgress = 0;
	
	public boolean isFromHaimawan = false;

	public PrepareItem(Context context, DownloadAppInfo downloadAppInfo) {
		mContext = context;
		textCreator = ((HomeActivity) mContext).textCreator;
		
		mDownloadAppInfo = downloadAppInfo;
		if(mDownloadAppInfo.icon == null){
			icon = context.getResources().getDrawable(R.drawable.download_app_icon_default);
			icon = IconUtils.uniformIcon(icon, 14);
		}else{
			icon = IconUtils.uniformIcon(mDownloadAppInfo.icon, 14);
		}
		
		
		// nextInt(100) yields 0 to 99, so the priority lies between Long.MAX_VALUE - 99 and
		// Long.MAX_VALUE. These tiles sort after any install-time priority, and their order among
		// themselves is random.
		mPriority = Long.MAX_VALUE - new Random().nextInt(100);
		mTag = downloadAppInfo.mPackageName;
	}
	
	@Override
	public void bindListener() {
		// bind listener
		mView.setOnClickListener(new PrepareItemClickListener());
		mView.setOnLongClickListener(new PrepareItemLongClickListener());
	}
	
	@Override
	public View getView() {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_app, null);
		
		appLabelView = (TextView) view.findViewById(R.id.app_label);
		
		ImageView appIconView = (ImageView) view.findViewById(R.id.app_icon);
		appIconView.setImageDrawable(icon);
		
		mask = (CircularProgressBar) view.findViewById(R.id.app_mask);
		mask.setVisibility(View.VISIBLE);
		// update(mProgress) sets the progress label first; in the waiting state 3, the next step
		// overwrites it with the waiting text.
		update(mProgress);
		
		if(downloadState == 3){
			appLabelView.setText(textCreator.DOWNLOAD_APP_WAITING);
		}
		
		mView = view;
		
		return view;
	}
	
	public void setLabelPrepare(){
		appLabelView.setText(textCreator.DOWNLOAD_APP_WAITING);
	}
	
	/**
	 * Accepts 0 to 100 as a percentage and 101 as the installing signal; for any other value only
	 * mProgress changes. For example, update(40) in state 4 shows 40 on a paused mask with the
	 * pause text, while update(101) moves to state 5 and shows a full mask.
	 */
	public void update(int progress){
		mProgress = progress;
		if (progress >=0 && progress <= 100 ) {
			mask.setProgress(mProgress);
			if(downloadState == 4){
				mask.pause();
				appLabelView.setText(textCreator.DOWNLOAD_APP_PAUSE);
			}else{
				appLabelView.setText(textCreator.createCircularProgressBarLabel(mProgress));
			}
		}else if(progress == 101){
			// 101 marks a finished download that is being installed
			downloadState = 5;
			mask.setProgress(100);
			appLabelView.setText(textCreator.APP_INSTALLING);
		}
		
	}
	
	public void pause(){
		mask.pause();
		appLabelView.setText(textCreator.DOWNLOAD_APP_PAUSE);
	}
	
	/**
	 * Resumes the mask and restores the percentage label from the last stored progress.
	 */
	public void start(){
		mask.start();
		appLabelView.setText(textCreator.createCircularProgressBarLabel(mProgress));
	}

	class PrepareItemClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// check multi-click
			if(FastClickCheckUtils.isFastDoubleClick()){
				HomeActivity.logger("cbx", "isFastDoubleClick ");
			}else if(downloadState == 5){
				HomeActivity.logger("cbx", "downloadState: " + downloadState);
			}else{
				try {
					Message msg = new Message();
					msg.what = 117;
					msg.obj = mTag;
					HomeActivity.getHandler().sendMessage(msg);
				} catch (Exception e) {
					HomeActivity.logger("cbx", "PrepareItemClickListener error:" + e.toString());
					e.printStackTrace();
				}
			}
		}
		
	}
	
	class PrepareItemLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// No delete prompt is offered once installation has begun.
			if(downloadState != 5 ){
				// confirm delete dialog
				DialogInterface.OnClickListener dialogClickListener = new DeleteDialogClickListener();
				String title = textCreator.DELETE_DOWNLOADING_TITLE;
				String message = textCreator.DELETE_DOWNLOADING_MASSAGE;
				String positiveBtnLabel = textCreator.DELETE_DOWNLOADING_POSITIVE;
				String negativeBtnLabel = textCreator.DELETE_DOWNLOADING_NEGATIVE;
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton(positiveBtnLabel, dialogClickListener);
				builder.setNegativeButton(negativeBtnLabel, dialogClickListener);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			return true;
		}
	}
	
	class DeleteDialogClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button sends code 116 with the package name; either button
			// dismisses the dialog.
			case DialogInterface.BUTTON_POSITIVE:
				Message msg = new Message();
				msg.what = 116;
				msg.obj = mTag;
				HomeActivity.getHandler().sendMessage(msg);
				break;
			}
			dialog.dismiss();
		}
		
	}

}
