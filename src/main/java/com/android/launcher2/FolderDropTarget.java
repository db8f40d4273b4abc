/*
 * A drop-target button that appears only for drags it can take, and leaves the decision on a drop
 * to the launcher. onFinishInflate caches the label, its original colors, the hover color and the
 * cross-fading icon. onDragStart sets mActive, resets the look, and shows or hides the parent and
 * the divider. onDragEnter and onDragExit run the icon transition and the label tint, and
 * onDragEnd clears mActive. acceptDrop returns the launcher's creatFolder result.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher.R;

public class FolderDropTarget extends ButtonDropTarget {
    /**
     * Default hover tint; onFinishInflate replaces it with the color resource.
     */
    private int mHoverColor = 0xFF0000FF;

    private ColorStateList mOriginalTextColor;
    private TransitionDrawable mDrawable;

    private static final String TAG = "FolderDropTarget";

    public FolderDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mText = (TextView) findViewById(R.id.folder_delete_target_text);
        mOriginalTextColor = mText.getTextColors();
        mHoverColor = getResources().getColor(R.color.uninstall_system_button_hover);
        mHoverPaint.setColorFilter(new PorterDuffColorFilter(mHoverColor, PorterDuff.Mode.SRC_ATOP));

        // The label's left compound drawable must be a TransitionDrawable or the cast throws;
        // cross-fade lets one layer fade out while the other fades in.
        mDrawable = (TransitionDrawable) mText.getCompoundDrawables()[0];
        mDrawable.setCrossFadeEnabled(true);

        // In landscape on a screen that is not large, the label text is cleared so only the icon
        // remains.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !LauncherApplication.isScreenLarge()) {
            mText.setText("");
        }

    }
    
    /**
     * Any drag from the all-apps view counts, whatever the dragged item is.
     */
    protected boolean isAllApps(DragSource source, Object info) {
        return (source instanceof AppsCustomizePagedView);
    }
    protected boolean isWidget(Object info) {
       if (info instanceof ItemInfo) {
           ItemInfo tempInfo = (ItemInfo) info;
           // 4: app widget item type
           if (tempInfo.itemType == 4) {
               return true;
           }
       }
       return false;
    }
    
    protected boolean isFolder(Object info) {
        if (info instanceof ItemInfo) {
            ItemInfo tempInfo = (ItemInfo) info;
            // 3 and 2: folder item types
            if (tempInfo.itemType == 3
                    || tempInfo.itemType == 2) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean acceptDrop(DragObject d) {
        return mLauncher.creatFolder(d);
    }

    // Drop target
    public void onDragStart(DragSource source, Object info, int dragAction) {
        Log.e(TAG, "onDragStart___info=" + info + "___source=" + source);
        // Drags from all apps, of widgets, of folders, or from inside a folder are refused; any
        // other drag makes the target active.
        mActive = !isAllApps(source, info) && !isWidget(info) && !isFolder(info) && !(source instanceof Folder);
        
        // Resets the icon and the color so a hover look from an earlier drag does not carry into
        // this one.
        mDrawable.resetTransition();
        mText.setTextColor(mOriginalTextColor);

        // Hide the folder target if this is not an accepted drag item
        ((ViewGroup) getParent()).setVisibility((mActive ? View.VISIBLE : View.GONE));
        mDivider.setVisibility(((mActive ? View.VISIBLE : View.GONE)));
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        mActive = false;
    }

    // Drop Target
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);

        mDrawable.startTransition(mTransitionDuration);
        mText.setTextColor(mHoverColor);
    }

    public void onDragExit(DragObject d) {
        super.onDragExit(d);

        // After a completed drag the hover look is kept; only a drag that leaves without dropping
        // restores the icon and the text color.
        if (!d.dragComplete) {
            mDrawable.resetTransition();
            mText.setTextColor(mOriginalTextColor);
        }
    }

    // Drop Target
    public void onDrop(DragObject d) {
        Log.e(TAG, "onDrop____d.dragSource=" + d.dragSource);
    }

}
