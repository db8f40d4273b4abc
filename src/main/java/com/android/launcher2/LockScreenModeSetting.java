/*
 * Activity for choosing the apps in the lock-screen slots, switching between the slot ring and an
 * app picker. setupView wires both views to this activity and fills the ring from the launcher
 * model's AllAppsList, and onCreate then hands that list's data to the picker. showAllApps records
 * the clicked slot, tells the picker which settings key to write and shows the picker.
 * showItemImageView returns to the ring and refreshes only the recorded slot. Back closes the
 * picker first, then the activity.
 */
package com.android.launcher2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class LockScreenModeSetting extends Activity {
    private LauncherModel mModel;
    private AllAppsList mAllAppsList;
    
    private ItemImageView mItemImageView;
    
    private LockScreenAppsCustomizePagedView mMifaorappsContent;
    private LinearLayout mLockScreenMafivorApps;
    private ItemImageViewManager mItemImageViewManager;

    private String[] mAppComponentNameItem = {"lockscreen_conponentname_item1",
            "lockscreen_conponentname_item2","lockscreen_conponentname_item3",
            "lockscreen_conponentname_item4","lockscreen_conponentname_item5",
            "lockscreen_conponentname_item6" };
    /**
     * Makes the intent handling in onResume run once per instance rather than on every resume.
     */
    private boolean isFirstStart = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen_mode_setting);
        setTitle(R.string.lockscreen_mode_settings);
        setupView();
        bindAllApplications(mAllAppsList.data);

    }


    private void setupView() {
        LauncherApplication app = (LauncherApplication) getApplication();
        mModel = app.getModel();
        mAllAppsList = mModel.getAllAppsList();
        
        mLockScreenMafivorApps = (LinearLayout) findViewById(R.id.lockscreen_mafivor_apps);
        mMifaorappsContent = (LockScreenAppsCustomizePagedView)findViewById(R.id.lockscreen_uninstall_apps_content);
        mMifaorappsContent.setLockScreenModeSetting(this);
        
        mItemImageViewManager = (ItemImageViewManager)findViewById(R.id.lockscreenitemimageviewmanager);
        mItemImageViewManager.setLockScreenModeSetting(this);
        mItemImageViewManager.updateIconBitmapAndTitle();

        mMifaorappsContent.setVisibility(View.VISIBLE);
        Log.d("LockScreenModeSetting", "setupView");

    }
    
    public void bindAllApplications(final ArrayList<ApplicationInfo> apps) {
        // Posting defers setApps to the picker view's message queue, so it runs after onCreate
        // returns rather than during it.
        mMifaorappsContent.post(new Runnable() {
            public void run() {
                if (mMifaorappsContent != null) {
                    mMifaorappsContent.setApps(apps);
                }
            }
        });
    }
    
    public void showAllApps(int id, ItemImageView itemImageView){
        mItemImageView = itemImageView;
        mMifaorappsContent.setAppComponentNameItem(mAppComponentNameItem[id]);
        mLockScreenMafivorApps.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the ring's space in the layout while the picker is
        // shown.
        mItemImageViewManager.setVisibility(View.INVISIBLE);
    }
    
    public void showItemImageView(){
        Log.d("LockScreenModeSetting", "showItemImageView");
        mLockScreenMafivorApps.setVisibility(View.INVISIBLE);
        mItemImageViewManager.setVisibility(View.VISIBLE);
        // Null when no slot was picked, or when onResume asked for slot 0 or an out-of-range id,
        // since getItemImageView returns null in those cases.
        if(mItemImageView != null){
            mItemImageView.updateIconBitmapAndTitle();
        }
    }

    @Override
    public void onBackPressed() {
        Log.e("LockScreenModeSetting", "onBackPressed____mState=");
        if(mLockScreenMafivorApps.getVisibility() == View.VISIBLE){
            showItemImageView();
        }else{
            finish();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(isFirstStart){
            Intent intent = getIntent();
            Log.d("LockScreenModeSetting", "intent.getAction()"+intent.getAction());
            if("action_lock_screen_setting".equals(intent.getAction())){
                // Opens the picker at once for the requested slot, which defaults to 1; the id
                // indexes the six settings keys, so it must be 0 to 5.
                int id = intent.getIntExtra("item_id", 1);
                showAllApps(id, mItemImageViewManager.getItemImageView(id));
            }else{
                showItemImageView();
            }
            isFirstStart = false;
        }
    }
    
    public AllAppsList getAllAppsList(){
        return mAllAppsList;
    }
}
