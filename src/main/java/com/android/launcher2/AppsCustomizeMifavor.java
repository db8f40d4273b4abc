/*
 * Hosts three AppsCustomizePagedView panes for apps, widgets and shortcuts, and shows exactly one
 * of them, together with its container and page indicator, at a time. onFinishInflate reads
 * AlmostNexusSettingsHelper flags to choose the header containers and one of three MenuToolBar
 * variants. It then starts on the apps pane. Toolbar clicks arrive in onClick and toolbar
 * selections in onItemSelected; these route to setContentType and to the go-to-mode helpers, which
 * also set the apps pane's display mode, the launcher's edit mode and the toolbar status together.
 * Two pieces of state are shared: mDisplayType and the apps pane's display mode, which
 * onBackPressed reads to step back one level. setup must run before any mode change, because
 * mLauncher is null until then.
 */
package com.android.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AppsCustomizeMifavor extends LinearLayout implements  View.OnClickListener,AdapterView.OnItemSelectedListener{
	/**
	 * Assigned only in setup; the mode helpers and onBackPressed dereference it, so calling them
	 * before setup throws.
	 */
	private Launcher mLauncher;
	/**
	 * Each pane is looked up inside whichever container onFinishInflate settled on, and most
	 * methods below use all three without null checks.
	 */
	private AppsCustomizePagedView mAppsPagedView;
	private AppsCustomizePagedView mWidgetsPagedView;
	private AppsCustomizePagedView mShortcutsPagedView;
	/**
	 * When getShowATTMenu is on, onFinishInflate hides these default containers and reassigns the
	 * fields to the _att containers instead.
	 */
	private View mAppsContainer;
	private View mWidgetContainer;
	private View mShortcutContainer;
	// 1 = apps, 2 = widgets, 3 = shortcuts
	private int mDisplayType = 1;
	/**
	 * The indicators are looked up only when getShowATTMenu is off and stay null otherwise; every
	 * later use sits behind the same flag check.
	 */
	private PageIndicator mAppsPageIndicator;
	private PageIndicator mWidgetsPageIndicator;
	private PageIndicator mShortCutsPageIndicator;
	/**
	 * Ends up as one of three toolbar variants; the getShowOriginalMenu check runs last, so it
	 * wins when both style flags are set.
	 */
	private MenuToolBar mMenuToolBar;

    public AppsCustomizeMifavor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // A missing resource abandons the rest of this setup, but super.onFinishInflate still runs
        // afterwards.
        try {
            mAppsContainer = findViewById(R.id.apps_customize_apps_grid_header);
            mWidgetContainer = findViewById(R.id.apps_customize_widgets_header);
            mShortcutContainer = findViewById(R.id.apps_customize_shortcuts_header);
            if(AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
            	mAppsContainer.setVisibility(View.GONE);
            	mWidgetContainer.setVisibility(View.GONE);
            	mShortcutContainer.setVisibility(View.GONE);
            	mAppsContainer = findViewById(R.id.apps_customize_apps_grid_header_att);
            	mAppsContainer.setVisibility(View.VISIBLE);
            	mWidgetContainer = findViewById(R.id.apps_customize_widgets_header_att);
            	mWidgetContainer.setVisibility(View.VISIBLE);
            	mShortcutContainer = findViewById(R.id.apps_customize_shortcuts_header_att);
            	mShortcutContainer.setVisibility(View.VISIBLE);
            }
            
            if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
            	mAppsPageIndicator = (PageIndicator) findViewById(R.id.apps_customize_appspage_indicator);
            	mWidgetsPageIndicator = (PageIndicator) findViewById(R.id.apps_customize_widgetspage_indicator);
            	mShortCutsPageIndicator = (PageIndicator) findViewById(R.id.apps_customize_shortcutspage_indicator);
            }
            
            
            // Because each lookup searches the chosen container, the container swap above decides
            // which pane instances these fields hold.
            mAppsPagedView = (AppsCustomizePagedView) mAppsContainer
                    .findViewById(R.id.apps_customize_pane_content);
            mWidgetsPagedView = (AppsCustomizePagedView) mWidgetContainer
                    .findViewById(2131165292);
            mShortcutsPagedView = (AppsCustomizePagedView) mShortcutContainer
                    .findViewById(2131165288);
            mMenuToolBar = (MenuToolBar) findViewById(R.id.apps_custom_menutoolbar);
            if(AlmostNexusSettingsHelper.getMenuToolBarisATTStyle(mContext)){
            	mMenuToolBar.setVisibility(View.GONE);
            	mMenuToolBar = (MenuToolBar) findViewById(R.id.apps_custom_menutoolbar_att);
            	mMenuToolBar.setVisibility(View.VISIBLE);
            }
            
            if(AlmostNexusSettingsHelper.getShowOriginalMenu(mContext)){
            	mMenuToolBar.setVisibility(View.GONE);
            	mMenuToolBar = (MenuToolBar) findViewById(R.id.apps_custom_menutoolbar_original);            	
            	mMenuToolBar.setVisibility(View.VISIBLE);
            	// The original toolbar hides both shortcuts buttons and the separator line and
            	// shows panel_btn3 in their place.
            	Button shortcuts_btn1 = (Button)findViewById(R.id.shortcuts_btn1);
            	Button shortcuts_btn2 = (Button)findViewById(R.id.shortcuts_btn2);            	
            	ImageView mshortcuts_spec_line = (ImageView)findViewById(R.id.shortcuts_spec_line);
            	View mpanel_btn3	= findViewById(R.id.panel_btn3);
            	shortcuts_btn1.setVisibility(View.GONE);
            	shortcuts_btn2.setVisibility(View.GONE);
            	mshortcuts_spec_line.setVisibility(View.GONE);
            	mpanel_btn3.setVisibility(View.VISIBLE);
            }
            
            // This view receives both the toolbar's selections, which set the sort filter, and its
            // clicks.
            mMenuToolBar.setOnItemSelectedListener(this);
            mMenuToolBar.setOnClickListener(this);
            
            // The initial visibility matches the default mDisplayType of 1. INVISIBLE, rather than
            // GONE, keeps the hidden panes in the layout.
            mAppsContainer.setVisibility(View.VISIBLE);
            mAppsPagedView.setVisibility(android.view.View.VISIBLE);
            mWidgetContainer.setVisibility(View.INVISIBLE);
            mShortcutContainer.setVisibility(View.INVISIBLE);
            mWidgetsPagedView.setVisibility(android.view.View.INVISIBLE);
            mShortcutsPagedView.setVisibility(android.view.View.INVISIBLE);
            // Page indicators
            if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
            	// Each pane is bound to its own indicator, and only the apps indicator starts
            	// visible.
            	mAppsPagedView.setPageIndicator(mAppsPageIndicator);
            	mWidgetsPagedView.setPageIndicator(mWidgetsPageIndicator);
            	mShortcutsPagedView.setPageIndicator(mShortCutsPageIndicator);            
            	((View) mAppsPageIndicator).setVisibility(View.VISIBLE);
            	((View) mWidgetsPageIndicator).setVisibility(View.INVISIBLE);
            	((View) mShortCutsPageIndicator).setVisibility(View.INVISIBLE);
            }
        } catch (Resources.NotFoundException nfe) {
        }

        super.onFinishInflate();
    }

    /**
     * Returns 1, 2 or 3 as mapped on mDisplayType; the frame layout uses it to skip the all-apps
     * cling while widgets are shown.
     */
    public int getCurrentDisplayType(){
    	return mDisplayType;
    }
    
    /**
     * Returns at once when type equals the current value. Otherwise it stores type and shows only
     * the matching container, pane and indicator. Example: going from 1 to 2 hides the apps views
     * and shows the widgets views. Any value other than 1 to 3 is stored but changes no
     * visibility.
     */
    public void setContentType(int type) {
    	if(mDisplayType != type) {
    		mDisplayType = type;
	        switch(mDisplayType){
	        	case 1: // apps
	        		mAppsContainer.setVisibility(android.view.View.VISIBLE);
	        		mAppsPagedView.setVisibility(android.view.View.VISIBLE);
	        		mWidgetContainer.setVisibility(android.view.View.INVISIBLE);
	        		mWidgetsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		mShortcutContainer.setVisibility(android.view.View.INVISIBLE);
	        		mShortcutsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
	                	((View) mAppsPageIndicator).setVisibility(View.VISIBLE);
	                	((View) mWidgetsPageIndicator).setVisibility(View.INVISIBLE);
	                	((View) mShortCutsPageIndicator).setVisibility(View.INVISIBLE);
	                }
	        		break;
	        	case 2: // widgets
	        		mAppsContainer.setVisibility(android.view.View.INVISIBLE);
	        		mAppsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		mWidgetContainer.setVisibility(android.view.View.VISIBLE);
	        		mWidgetsPagedView.setVisibility(android.view.View.VISIBLE);
	        		mShortcutContainer.setVisibility(android.view.View.INVISIBLE);
	        		mShortcutsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
	            		((View) mAppsPageIndicator).setVisibility(View.INVISIBLE);
	                	((View) mWidgetsPageIndicator).setVisibility(View.VISIBLE);
	                	((View) mShortCutsPageIndicator).setVisibility(View.INVISIBLE);
	            	}
	        		break;
		        case 3: // shortcuts
		        	mAppsContainer.setVisibility(android.view.View.INVISIBLE);
	        		mAppsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		mWidgetContainer.setVisibility(android.view.View.INVISIBLE);
	        		mWidgetsPagedView.setVisibility(android.view.View.INVISIBLE);
	        		mShortcutContainer.setVisibility(android.view.View.VISIBLE);
	        		mShortcutsPagedView.setVisibility(android.view.View.VISIBLE);
	        		if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
	                	((View) mAppsPageIndicator).setVisibility(View.INVISIBLE);
	                	((View) mWidgetsPageIndicator).setVisibility(View.INVISIBLE);  
	                	((View) mShortCutsPageIndicator).setVisibility(View.VISIBLE);
	                }
	        		break;
	        }
    	}
    }
    
    /**
     * Forwards the update to all three panes so each refreshes its own content.
     */
    public void onPackagesUpdated() {
        mAppsPagedView.onPackagesUpdated();
        mWidgetsPagedView.onPackagesUpdated();
        mShortcutsPagedView.onPackagesUpdated();
    }
    
    /**
     * Always switches to the apps pane first, then sets display mode 3, clears launcher edit mode
     * and sets toolbar status 5. checkAppsHideStatus runs only after mode 3 is in place.
     */
    private void goToHideMode(){
    	setContentType(1);
		
		mAppsPagedView.setDisplayMode(3);		
		
		mLauncher.setEditMode(false);
		mMenuToolBar.setDisplayStatus(5);	
		mAppsPagedView.checkAppsHideStatus();
    }
    
    /**
     * Same sequence as the other mode helpers, but with display mode 2, launcher edit mode on and
     * toolbar status 2.
     */
    private void goToEditMode(){	               
		setContentType(1);
		
		mAppsPagedView.setDisplayMode(2);		
		
		mLauncher.setEditMode(true);
		mMenuToolBar.setDisplayStatus(2);		
    }
    
    /**
     * Resets to display mode 1 with launcher edit mode off and toolbar status 1; showApps reuses
     * this.
     */
    private void goToNomarlMode(){
    	setContentType(1);
		
		mAppsPagedView.setDisplayMode(1);		
		
		mLauncher.setEditMode(false);
		mMenuToolBar.setDisplayStatus(1);		
    }
    
    /**
     * Indicator visibility is set again here because setContentType(2) returns early when widgets
     * are already current.
     */
    public void goToWidgetPanel(){    	
    	setContentType(2);
		mMenuToolBar.setDisplayStatus(3);
		mWidgetsPagedView.showWidgetCling();
		if(!AlmostNexusSettingsHelper.getShowATTMenu(mContext)){
			((View) mAppsPageIndicator).setVisibility(View.INVISIBLE);
        	((View) mWidgetsPageIndicator).setVisibility(View.VISIBLE);  
        	((View) mShortCutsPageIndicator).setVisibility(View.INVISIBLE);
		}
    }
    
    /**
     * Steps back one level and returns false while the apps pane is in mode 3 (back to mode 2) or
     * mode 2 (back to mode 1). Only from mode 1 does it dismiss the current pane's cling and
     * return true; the shortcuts pane has no cling to dismiss. Example: starting in mode 3, three
     * presses return false, false, true.
     */
    public boolean onBackPressed(){
    	if(mAppsPagedView.getDisplayMode() == 3){
    		mLauncher.dismissHideAppsCling(null);
    		goToEditMode();
    		return false;
    	}
    	
    	if(mAppsPagedView.getDisplayMode() == 2){
    		mLauncher.dismissEditAppsCling(null);
    		goToNomarlMode();
    		return false;
    	}
    	
    	if(mDisplayType == 1){
    		mLauncher.dismissAllAppsCling(null);
    	} else if(mDisplayType == 2){
    		mLauncher.dismissWidgetCling(null);
    	}
    	
    	return true;
    }
    
    
	@Override
	public void onClick(View v) {
		// Raw numeric ids are matched alongside R.id constants; a button reacts only if its view
		// id equals one of these cases.
		int id = v.getId();
		switch(id){
			// Any of these ids opens the widgets pane.
			case 2131165260:
			case 2131165268:
			case 2131165282:
				goToWidgetPanel();
				break;
			// These ids return to the apps pane with toolbar status 1 but leave the apps pane's
			// display mode as it was.
			case 2131165262:
			case 2131165263:
			case 2131165278:
			case 2131165280:
				setContentType(1);
				mMenuToolBar.setDisplayStatus(1);
				break;
			// Edit mode is entered before the cling is shown, so the cling appears over the apps
			// pane in mode 2.
			case R.id.menu_edit:
				goToEditMode();
	    		LogMi.i("AppsCustomizeMifavor", "case "+"edit_btn", true);
				mAppsPagedView.showEditAppsCling();
				break;
			case R.id.menu_hide:
				goToHideMode();
	    		LogMi.i("AppsCustomizeMifavor", "case "+"hide_btn", true);
				mAppsPagedView.showHideAppsCling();
				break;
			// Unhides every hidden app and then disables the toolbar's hide button.
			case R.id.menu_show_hided:
				mAppsPagedView.showAllHiddenApp();
				mMenuToolBar.setHideBtnEnabled(false);
				break;
			// Backs out one level: from mode 3 to edit mode, and from any other mode to mode 1.
			case R.id.edit_done_btn:
				if(mAppsPagedView.getDisplayMode() == 3){
					goToEditMode();
				} else {
					goToNomarlMode();
				}
				break;
	        case 2131165269:
	        case R.id.shortcuts_btn1:
	        case R.id.shortcuts_btn2:
	        	// Shows the shortcuts pane with toolbar status 4, the same as the shortcuts
	        	// buttons.
	        	setContentType(3);
	    		mMenuToolBar.setDisplayStatus(4);
	        	break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 maps to filter -1, and positions 1 to 3 pass through unchanged. Any other
		// position applies no filter.
		switch(position){
			case 0:
				mAppsPagedView.setAppFilter(-1);
				break;
			case 1:
				mAppsPagedView.setAppFilter(1);
				break;
			case 2:
				mAppsPagedView.setAppFilter(2);
				break;
			case 3:
				mAppsPagedView.setAppFilter(3);
				break;
		}
		// The raw position is saved, not the filter value, so position 0 is stored for the -1
		// filter; out-of-range positions are saved too.
		AlmostNexusSettingsHelper.setAppsSortMode(mContext, position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	public void showApps(){
		goToNomarlMode();
	}

	public void setupEditModeDragController(DragController dragController){
		mAppsPagedView.setupEditModeDragController(dragController);
	}
	
	/**
	 * Must precede any mode change or back handling; all three panes receive the same launcher and
	 * drag controller.
	 */
	public void setup(Launcher launcher, DragController dragController) {
		mLauncher = launcher;
		mAppsPagedView.setup(launcher, dragController);
        mWidgetsPagedView.setup(launcher, dragController);
        mShortcutsPagedView.setup(launcher, dragController);
		
	}
	
	/**
	 * App lists reach only the apps pane; the widgets and shortcuts panes are not fed through
	 * these methods.
	 */
	public void setApps(ArrayList<ApplicationInfo> apps) {
		mAppsPagedView.setApps(apps);
	}
	
	public void addApps(ArrayList<ApplicationInfo> apps) {
		mAppsPagedView.addApps(apps);
	}
	
	public void removeApps(ArrayList<ApplicationInfo> apps) {
		mAppsPagedView.removeApps(apps);
	}
	
	public void updateApps(ArrayList<ApplicationInfo> apps) {
		mAppsPagedView.updateApps(apps);
	}
	
	void setCycleScreen(boolean needCycle){
		mAppsPagedView.setCycleScreen(needCycle);
		mShortcutsPagedView.setCycleScreen(needCycle);
		mWidgetsPagedView.setCycleScreen(needCycle);		
	}
	
	public void dumpState() {
		mAppsPagedView.dumpState();
		mWidgetsPagedView.dumpState();
		mShortcutsPagedView.dumpState();
	}
	
	public void plusAppInfoHit(ComponentName cn){
		mAppsPagedView.plusAppInfoHit(cn);
	}
	
	/**
	 * Returns the apps paged view.
	 */
	public AppsCustomizePagedView getAppsPagedView(){
		return mAppsPagedView;
	}
	
	public void setHideBtnEnabled(boolean enabled) {
		// The null check makes this a no-op if it is called before onFinishInflate has assigned
		// the toolbar.
		if(mMenuToolBar!=null){
			mMenuToolBar.setHideBtnEnabled(enabled);
		}
	}
	
}
