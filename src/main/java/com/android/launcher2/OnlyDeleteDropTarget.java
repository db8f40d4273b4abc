/*
 * A delete-only drop target: when a drag starts it shows the remove icon and a label chosen by
 * where the dragged item comes from, and on drop it deletes the item from the launcher database by
 * kind. Items dragged from the all-apps list are never deleted here, and when
 * getAppDeleteDisableForATTStyle returns true the target's parent is hidden for them. Workspace,
 * folder and hotseat apps, folders and widgets each take their own branch in completeDrop.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class OnlyDeleteDropTarget extends DeleteDropTarget {

    public OnlyDeleteDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnlyDeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        mText.setCompoundDrawablesWithIntrinsicBounds(mRemoveDrawable, null, null, null);
        // The left compound drawable is cast to TransitionDrawable, so mRemoveDrawable must be
        // one; resetTransition returns it to its first layer for this drag.
        mCurrentDrawable = (TransitionDrawable) mText.getCompoundDrawables()[0];

        mActive = true;
        mCurrentDrawable.resetTransition();
        mText.setTextColor(mOriginalTextColor);
        ViewGroup parent = (ViewGroup)this.getParent();
        // The parent is shown again at every drag start, undoing a GONE set for an earlier
        // all-apps drag.
        parent.setVisibility(View.VISIBLE);
        
        // The label is replaced only when it already has text, so a target with an empty label
        // stays empty.
        if( mText.getText().length() > 0 ) {
            if( isAllAppsWidget(source, info) || isAllAppsApplication(source, info) ) {
                mText.setText(2131492881);
            } else {
                mText.setText(2131492898);
            }
        }
        
        if( AlmostNexusSettingsHelper.getAppDeleteDisableForATTStyle(mContext) ){
	        if( isAllAppsApplication(source, info) ) {
	            parent.setVisibility(View.GONE);
	        }
        }
        
    }

    @Override
    protected void completeDrop(DragObject d) {
    	Log.e("OnlyDeleteDropTarget", "completeDrop");
        ItemInfo item = (ItemInfo) d.dragInfo;
        // An all-apps item returns without touching the database, matching the target hidden for
        // it in onDragStart.
        if( isAllAppsApplication(d.dragSource, item) ){
            // do not delete in all apps area
            return;
        } else if (isWorkspaceOrFolderOrHotseatApplication(d)) {
        	Log.e("OnlyDeleteDropTarget", "isWorkspaceOrFolderOrHotseatApplication");
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
        } else if (isWorkspaceOrHotseatFolder(d)) {
        	Log.e("OnlyDeleteDropTarget", "isWorkspaceOrHotseatFolder");
            FolderInfo folderInfo = (FolderInfo) item;
            mLauncher.removeFolder(folderInfo);
            LauncherModel.deleteFolderContentsFromDatabase(mLauncher, folderInfo);
            // Remove the folder from the workspace and delete the contents from launcher model
        } else if (isWorkspaceOrFolderWidget(d)) {
            // The widget is removed from the launcher and its row deleted first; releasing its id
            // runs on a new thread, and only when a widget host exists.
            mLauncher.removeAppWidget((LauncherAppWidgetInfo) item);
            LauncherModel.deleteItemFromDatabase(mLauncher, item);
            final LauncherAppWidgetInfo launcherAppWidgetInfo = ((LauncherAppWidgetInfo) item);
            // Release the app widget id on a background thread
            final LauncherAppWidgetHost appWidgetHost = mLauncher.getAppWidgetHost();
            if (appWidgetHost != null) {
                new Thread("deleteAppWidgetId") {
                    public void run() {
                        appWidgetHost.deleteAppWidgetId(launcherAppWidgetInfo.appWidgetId);
                    }
                } .start();
            }
        }
    }
}
