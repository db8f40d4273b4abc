/*
 * Wraps the AppsCustomizeMifavor child found after inflation and forwards the launcher's calls to
 * it. It also handles launcher transitions and window insets. When needMainmenuWallpaper is set,
 * it tints its own background with translucent black and makes the child transparent. Most
 * forwarding methods assume the child was found; only setHideBtnEnabled checks for null.
 */
package com.android.launcher2;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class AppsCustomizeMifavorFrameLayout extends FrameLayout implements Insettable,LauncherTransitionable {
    private AppsCustomizeMifavor mAppsCustomizeMifavor;
    /**
     * Keeps the last insets so setInsets can replace the previous bottom inset rather than stack a
     * new one on top of it.
     */
    private final Rect mInsets = new Rect();
    /**
     * Saved in the constructor because onFinishInflate reads the wallpaper setting through it.
     */
    private Context mcontext = null;

    public AppsCustomizeMifavorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mcontext = context;
    }

    @Override
    protected void onFinishInflate() {
        try {
            mAppsCustomizeMifavor = (AppsCustomizeMifavor)findViewById(R.id.apps_customize_mifavor);            
            // Let the wallpaper show through the menu background
            if(AlmostNexusSettingsHelper.needMainmenuWallpaper(mcontext)){
            	// 0x44000000 is black at alpha 0x44 (about 27%), and the child's 0x00 is fully
            	// transparent, so the wallpaper shows through dimmed.
            	this.setBackgroundColor(0x44000000);
            	mAppsCustomizeMifavor.setBackgroundColor((0x00));
            }
        } catch (Resources.NotFoundException nfe) {
        }

        super.onFinishInflate();
        
    }

    public void onPackagesUpdated() {
        mAppsCustomizeMifavor.onPackagesUpdated();
    }

	public boolean onBackPressed() {
		return mAppsCustomizeMifavor.onBackPressed();
	}

	public void showApps() {
		mAppsCustomizeMifavor.showApps();
	}

	public void setupEditModeDragController(DragController dragController) {
		mAppsCustomizeMifavor.setupEditModeDragController(dragController);
	}

	public void setup(Launcher launcher, DragController dragController) {
		mAppsCustomizeMifavor.setup(launcher, dragController);
	}

	public void setApps(ArrayList<ApplicationInfo> apps) {
		mAppsCustomizeMifavor.setApps(apps);
	}

	public void addApps(ArrayList<ApplicationInfo> apps) {
		mAppsCustomizeMifavor.addApps(apps);
	}

	public void removeApps(ArrayList<ApplicationInfo> apps) {
		mAppsCustomizeMifavor.removeApps(apps);
	}

	public void updateApps(ArrayList<ApplicationInfo> apps) {
		mAppsCustomizeMifavor.updateApps(apps);
	}

	void setCycleScreen(boolean needCycle) {
		mAppsCustomizeMifavor.setCycleScreen(needCycle);
	}

	public void dumpState() {
		mAppsCustomizeMifavor.dumpState();
	}
	
	public void plusAppInfoHit(ComponentName cn){
		mAppsCustomizeMifavor.plusAppInfoHit(cn);
	}

	@Override
	public boolean onLauncherTransitionStart(Launcher l, Animator animation,
			boolean toWorkspace) {
		// Only logs and returns false.
		LogMi.i("AppsCustomizeMifavorFrameLayout", "onLauncherTransitionStart", true);
		return false;
	}

	@Override
	public void onLauncherTransitionEnd(Launcher l, Animator animation,
			boolean toWorkspace) {
		LogMi.i("AppsCustomizeMifavorFrameLayout", "onLauncherTransitionEnd11111", true);
		
		// The layer type is reset to none only when the transition ran with an animation.
		if (animation != null) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
		// Acts only when entering this menu, not when returning to the workspace. It dismisses the
		// workspace cling and shows the all-apps cling unless the widgets pane is current. On
		// screens that are not large it also hides the scrolling indicator.
		if (!toWorkspace) {
			l.dismissWorkspaceCling(null);
			LogMi.i("AppsCustomizeMifavorFrameLayout", "onLauncherTransitionEnd22222", true);
			int contentType = mAppsCustomizeMifavor.getCurrentDisplayType();
			AppsCustomizeMifavor acm = mAppsCustomizeMifavor;
			// 2 = widgets panel
			if(contentType!=2){				
				mAppsCustomizeMifavor.getAppsPagedView().showAllAppsCling();
			}
			if(!LauncherApplication.isScreenLarge()){
				mAppsCustomizeMifavor.getAppsPagedView().hideScrollingIndicator(false);
			}
		}
		
	}
	
	public void goToWidgetPanel(){
		mAppsCustomizeMifavor.goToWidgetPanel();
	}
	
	public void setHideBtnEnabled(boolean enabled) {
		if(mAppsCustomizeMifavor!=null){
			mAppsCustomizeMifavor.setHideBtnEnabled(enabled);
		}
	}
	
	@Override
	public void setInsets(Rect insets) {
	    // Applies only the change in bottom inset to the bottom padding. Example: padding 10 with
	    // old inset 0 and new inset 48 becomes 58, and a repeat of 48 leaves it at 58. The other
	    // insets are stored but not applied.
	    int oldBottomInset = mInsets.bottom;
	    int newBottomInset = insets.bottom;

	    // Update the bottom padding
	    int newPadding = getPaddingBottom() + newBottomInset - oldBottomInset;
	    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), newPadding);

	    mInsets.set(insets);
	}
	
}
