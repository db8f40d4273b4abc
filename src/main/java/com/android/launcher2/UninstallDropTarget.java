/*
 * Drop target shown during a drag only when the dragged item is an all-apps application and the
 * app-delete-disable setting is on. In every other case its parent container and the divider are
 * hidden.
 */
package com.android.launcher2;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

public class UninstallDropTarget extends DeleteDropTarget {

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
         // Becomes true only when both conditions hold, and then decides visibility and whether
         // the target takes drops.
         boolean useUninstallLabel = false;
         Log.e("UninstallDropTarget", "onDragStart");
         // Only shown for all-apps applications when app deletion is disabled in the ATT style
         if (isAllAppsApplication(source, info) && AlmostNexusSettingsHelper.getAppDeleteDisableForATTStyle(mContext)) {
             useUninstallLabel = true;
         }
         mText.setCompoundDrawablesWithIntrinsicBounds(mUninstallDrawable, null, null, null);
         // The drawable is read back as a TransitionDrawable and reset, so each drag starts from
         // its first layer.
         mCurrentDrawable = (TransitionDrawable) mText.getCompoundDrawables()[0];
         mActive = useUninstallLabel;
         mCurrentDrawable.resetTransition();
         mText.setTextColor(mOriginalTextColor);

         ((ViewGroup) getParent()).setVisibility(useUninstallLabel ? VISIBLE : GONE);
         mDivider.setVisibility(useUninstallLabel ? VISIBLE : GONE);

         // The delete label is set only when the text is not already empty.
         if (mText.getText().length() > 0) {
             mText.setText(R.string.delete_target_label);
         }

         // Same conditions as useUninstallLabel, so whenever the target is shown its text ends up
         // empty.
         if (AlmostNexusSettingsHelper.getAppDeleteDisableForATTStyle(mContext) && isAllAppsApplication(source, info)) {
             mText.setText("");
         }
     }
}
