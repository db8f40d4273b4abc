/*
 * Runs the launcher's menu toolbar: a frame holding three stacked control bars (normal, edit,
 * widget), of which one is visible at a time. onFinishInflate looks up the child views, fills the
 * app-sort spinner from a string array and the saved sort mode, and applies settings-driven
 * visibility and transparency. setDisplayStatus switches bars by an integer code, and the two
 * listener setters hand one callback to every button or to the spinner. Both setters dereference
 * fields assigned in onFinishInflate, so they must only be called after inflation has finished.
 */
package com.android.launcher2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

public class MenuToolBar extends FrameLayout {
    private Button mWidgetBtn;
    private Button mHideBtn;
    private Button mRemoveBtn;

    private Button mDoneBtn;

    private OnClickListener mClickListener;
    private AdapterView.OnItemSelectedListener mItemSelectedListener;

    private View mNormalControlBar;
    private View mEditControlBar;
    private View mWidgetControlBar;

    private Button mEditBtn;

    private Button mShortcutsBtn;

    /**
     * Both return buttons are optional in the layout, so every use checks them for null.
     */
    private ImageButton mReturnAppsBtn1;
    private ImageButton mReturnAppsBtn2;

    private Button mToWidgetsBtn;
    private Button mToShortcutsBtn;

    private Spinner mAppSort;

    private TextView mHideTxt;

    /**
     * Its text is switched between the shortcuts and widgets titles by statuses 3 and 4 in
     * setDisplayStatus.
     */
    private Button mWidgetIndicator;

    private TextView mWidgetCenterText;
    
    /**
     * These four buttons may be absent from the inflated layout; every access guards against null.
     */
    private Button mAppBtn;
    private Button mAppBtn2;
    private Button mWidgetBtn2;
    private Button mShortcutBtn2;

    /**
     * Starts at 1 to match the bars' visibility set in onFinishInflate, so an early
     * setDisplayStatus(1) changes nothing.
     */
    private int mStatus = 1;
    private Context mContext;

    public MenuToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // findViewById returns null for ids missing from the layout. Only a missing spinner is
        // treated as fatal: it throws to skip the spinner setup and initial bar visibility and
        // just logs.
        try {
            mNormalControlBar = findViewById(R.id.normal_control_bar);
            mWidgetBtn = (Button) findViewById(R.id.widget_btn);
            mEditBtn = (Button) findViewById(R.id.edit_btn);
            mHideBtn = (Button) findViewById(R.id.hide_btn);
            mRemoveBtn = (Button) findViewById(R.id.remove_btn);
            mDoneBtn = (Button) findViewById(R.id.done_btn);

            mReturnAppsBtn1 = (ImageButton) findViewById(R.id.return_apps_btn1);
            mReturnAppsBtn2 = (ImageButton) findViewById(R.id.return_apps_btn2);

            mToWidgetsBtn = (Button) findViewById(R.id.to_widgets_btn);
            mToShortcutsBtn = (Button) findViewById(R.id.to_shortcuts_btn);
            mShortcutsBtn = (Button) findViewById(R.id.shortcuts_btn);
            
            mEditControlBar = findViewById(R.id.edit_control_bar);
            mWidgetIndicator = (Button) findViewById(R.id.widget_indicator_btn);
            mWidgetControlBar = findViewById(R.id.widget_control_bar);

            mAppSort = (Spinner) findViewById(R.id.app_sort);
            mHideTxt = (TextView) findViewById(R.id.hide_txt);
            mWidgetCenterText = (TextView) findViewById(R.id.widget_center_txt);

            // The settings helper decides whether the widget-center label shows the all-apps text
            // instead of its layout text.
            if (AlmostNexusSettingsHelper.needWidgetCenterText(mContext))
            {
                mWidgetCenterText.setText(R.string.all_apps_button_label);
            }
            mAppBtn = (Button) findViewById(R.id.all_apps_btn);
            mAppBtn2 = (Button) findViewById(R.id.all_apps_btn2);
            mWidgetBtn2 = (Button) findViewById(R.id.widget_btn2);
            mShortcutBtn2 = (Button) findViewById(R.id.shortcut_btn2);
            
            // With the original menu enabled, the second shortcut button is removed from the
            // layout (GONE, so it takes no space).
            if (AlmostNexusSettingsHelper.getShowOriginalMenu(mContext))
            {
            	if (mShortcutBtn2 != null)
            	{
            	    mShortcutBtn2.setVisibility(View.GONE);
            	}
            }
            
            if (mAppSort == null) {
                throw new Resources.NotFoundException();
            }
            // The closed spinner uses app_sort_dop_item and the open list uses app_sort_item, both
            // showing the entries of R.array.app_sort_entries.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.app_sort_entries, R.layout.app_sort_dop_item);
            adapter.setDropDownViewResource(R.layout.app_sort_item);
            mAppSort.setAdapter(adapter);
            // The stored sort mode is used directly as the spinner position, so the mode values
            // must follow the order of app_sort_entries.
            mAppSort.setSelection(AlmostNexusSettingsHelper.getAppsSortMode(mContext));

            // This initial state is the same as status 1, which is why mStatus starts at 1.
            mNormalControlBar.setVisibility(View.VISIBLE);
            mEditControlBar.setVisibility(View.INVISIBLE);
            mWidgetControlBar.setVisibility(View.INVISIBLE);

            if (mAppBtn != null)
            {
                mAppBtn.setSelected(true);
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MenuToolBar", "Can't find necessary layout elements for AllAppsTabbed");
        }

        // transparent backgrounds when the main menu shows the wallpaper
        if (AlmostNexusSettingsHelper.needMainmenuWallpaper(mContext))
        {
            // The toolbar's own background is cleared as well as each button's.
            setBackgroundColor(Color.TRANSPARENT);
        	if (mEditBtn != null)
        	{
        	    mEditBtn.setBackgroundColor(Color.TRANSPARENT);
        	}
        	mWidgetBtn.setBackgroundColor(Color.TRANSPARENT);
        	if (mToWidgetsBtn != null)
        	{
        	    mToWidgetsBtn.setBackgroundColor(Color.TRANSPARENT);
        	}
        	if (mToShortcutsBtn != null)
        	{
        	    mToShortcutsBtn.setBackgroundColor(Color.TRANSPARENT);
        	}
        	if (mShortcutsBtn != null)
        	{
        	    mShortcutsBtn.setBackgroundColor(Color.TRANSPARENT);
        	}
            mDoneBtn.setBackgroundColor(Color.TRANSPARENT);
            mHideBtn.setBackgroundColor(Color.TRANSPARENT);
            mRemoveBtn.setBackgroundColor(Color.TRANSPARENT);
        }
        
        // The superclass is notified only after all children are wired and styled.
        super.onFinishInflate();
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;

        // One listener serves every button, so it must tell them apart by view id.
        mWidgetBtn.setOnClickListener(clickListener);
        if (mEditBtn != null)
        {
            mEditBtn.setOnClickListener(clickListener);
        }
        mHideBtn.setOnClickListener(clickListener);
        mRemoveBtn.setOnClickListener(clickListener);
        mDoneBtn.setOnClickListener(clickListener);
        if (mReturnAppsBtn1 != null) {
            mReturnAppsBtn1.setOnClickListener(clickListener);
        }
        if (mReturnAppsBtn2 != null) {
            mReturnAppsBtn2.setOnClickListener(clickListener);
        }
        if (mToWidgetsBtn != null) {
            mToWidgetsBtn.setOnClickListener(clickListener);
        }
        if (mToShortcutsBtn != null) {
            mToShortcutsBtn.setOnClickListener(clickListener);
        }
        if (mShortcutsBtn != null)
        {
            mShortcutsBtn.setOnClickListener(clickListener);
        }
        
        if (mAppBtn != null)
        {
            mAppBtn.setOnClickListener(clickListener);
        }
        
        if (mAppBtn2 != null)
        {
            mAppBtn2.setOnClickListener(clickListener);
        }
        if (mWidgetBtn2 != null)
        {
            mWidgetBtn2.setOnClickListener(clickListener);
        }
        if (mShortcutBtn2 != null)
        {
            mShortcutBtn2.setOnClickListener(clickListener);
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
        mItemSelectedListener = itemSelectedListener;

        // Sort-mode changes reach the caller only through this spinner callback.
        mAppSort.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * Codes: 1 normal bar; 2 edit bar with hide shown and remove gone; 3 widget bar offering the
     * shortcuts switch; 4 widget bar offering the widgets switch; 5 edit bar with hide invisible.
     * A repeated code is ignored. Any other value is stored but changes no view.
     */
    public void setDisplayStatus(int status) {
        if (status != mStatus) {
            mStatus = status;

            switch (mStatus) {
                case 1:
                    mNormalControlBar.setVisibility(View.VISIBLE);
                    mEditControlBar.setVisibility(View.INVISIBLE);
                    mWidgetControlBar.setVisibility(View.INVISIBLE);
                    if (mAppBtn != null)
                    {
                        mAppBtn.setSelected(true);
                    }
                    break;
                case 2:
                    mNormalControlBar.setVisibility(View.INVISIBLE);
                    mEditControlBar.setVisibility(View.VISIBLE);
                    mWidgetControlBar.setVisibility(View.INVISIBLE);

                    // In edit mode 2 the hide action replaces the remove action.
                    mRemoveBtn.setVisibility(View.GONE);
                    mHideBtn.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    mNormalControlBar.setVisibility(View.INVISIBLE);
                    mEditControlBar.setVisibility(View.INVISIBLE);
                    mWidgetControlBar.setVisibility(View.VISIBLE);

                    // In status 3 only the to-shortcuts button can be tapped; status 4 shows the
                    // opposite pair.
                    if (mToWidgetsBtn != null)
                    {
                        mToWidgetsBtn.setVisibility(View.INVISIBLE);
                    }
                    if (mToShortcutsBtn != null)
                    {
                        mToShortcutsBtn.setVisibility(View.VISIBLE);
                    }

                    mWidgetIndicator.setText(R.string.shortcuts_title);
                    if (mWidgetBtn2 != null)
                    {
                        // Status 3 selects the second widget button and deselects the second
                        // shortcut button; status 4 reverses both.
                        mWidgetBtn2.setSelected(true);
                    }
                    if (mShortcutBtn2 != null)
                    {
                        mShortcutBtn2.setSelected(false);
                    }
                    
                    break;
                case 4:
                    mNormalControlBar.setVisibility(View.INVISIBLE);
                    mEditControlBar.setVisibility(View.INVISIBLE);
                    mWidgetControlBar.setVisibility(View.VISIBLE);
                    
                    if (mToWidgetsBtn != null)
                    {
                        mToWidgetsBtn.setVisibility(View.VISIBLE);
                    }
                    if (mToShortcutsBtn != null)
                    {
                        mToShortcutsBtn.setVisibility(View.INVISIBLE);
                    }

                    mWidgetIndicator.setText(R.string.widgets_title);
                    if (mWidgetBtn2 != null)
                    {
                        mWidgetBtn2.setSelected(false);
                    }
                    if (mShortcutBtn2 != null)
                    {
                        mShortcutBtn2.setSelected(true);
                    }
                    break;
                case 5:
                    mNormalControlBar.setVisibility(View.INVISIBLE);
                    mEditControlBar.setVisibility(View.VISIBLE);
                    mWidgetControlBar.setVisibility(View.INVISIBLE);

                    // Status 5 does not touch mRemoveBtn, so it keeps whatever visibility earlier
                    // statuses gave it.
                    mHideBtn.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    /**
     * Despite the method name, this enables or disables the remove button.
     */
    public void setHideBtnEnabled(boolean bEnable) {
        if (mRemoveBtn != null) {
            mRemoveBtn.setEnabled(bEnable);
        }
    }
}
