/*
 * Desktop tile for a folder, built from a FolderInfo whose fields are copied once in the
 * constructor. getView inflates the same app-tile layout with the folder label and icon and keeps
 * the view. bindListener then makes a tap call AnimationCreator.openFolder with the source view,
 * this tile and the folder view, so getView must come first.
 */
package com.android.launcher.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher.R;
import com.android.launcher.utils.AnimationCreator;

public class FolderItem extends DesktopItem {

	Context mContext;
	String label;
	Drawable icon;
	View mView;
	
	View mFromView;
	View mFolderView;
	
	public FolderItem(Context context, FolderInfo info) {
		mContext = context;
		label = info.label;
		icon = info.icon;
		// The int priority widens to long, so folders sort alongside apps under the same
		// compareTo.
		mPriority = info.priority;
		mFromView = info.fromView;
		mFolderView = info.folderView;
	}
	
	@Override
	public void bindListener() {
		mView.setOnClickListener(new FolderClickListener());
	}

	@Override
	public View getView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_app, null);
		
		TextView appLabelView = (TextView) view.findViewById(R.id.app_label);
		appLabelView.setText(label);
		
		ImageView appIconView = (ImageView) view.findViewById(R.id.app_icon);
		appIconView.setImageDrawable(icon);
		
		mView = view;
		
		return view;
	}
	
	class FolderClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			AnimationCreator.openFolder(mFromView, mView, mFolderView);
		}
		
	}

}
