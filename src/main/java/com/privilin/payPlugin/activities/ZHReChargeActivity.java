/*
 * Hosts the recharge screen. onCreate builds a ReChargePresenter, reads an optional PropsInfo from
 * the "prop" extra, attaches a landscape or portrait view chosen by ZHLoginSDK.orientation and
 * hands that PropsInfo to the view. Lifecycle, back and activity-result events are passed on to
 * the presenter, and touch dispatch hides the soft keyboard.
 */
package com.privilin.payPlugin.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privilin.loginplugin.ZHLoginSDK;
import com.privilin.loginplugin.activities.BaseActivity;
import com.privilin.loginplugin.views.base.ViewHost;
import com.privilin.payPlugin.protocol.getactivity.PropsInfo;
import com.privilin.payPlugin.view.BaseRechargeView;
import com.privilin.payPlugin.view.ZHReChargeView;
import com.privilin.payPlugin.view.ZHRechargeLandView;

/**
 * 充值页面
 */
public class ZHReChargeActivity extends BaseActivity {

    private ViewHost presenter;
    /**
     * Stays null when the Intent has no extras or no "prop" entry, and is passed to the view
     * unchanged.
     */
    private PropsInfo propInfo;

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
        // Set to true on every resume, after the presenter's onResume.
        BaseRechargeView.showPropsPage = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ZHLoginSDK.orientation);
        presenter = new ReChargePresenter(this, this);
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            propInfo = (PropsInfo) bd.get("prop");
        }

        if (ZHLoginSDK.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ZHRechargeLandView landView = new ZHRechargeLandView(presenter, this);
            presenter.setView(landView);
            landView.setPropsInfo(propInfo);
            setContentView(presenter.contentView);
        } else {
            ZHReChargeView orientView = new ZHReChargeView(presenter, this);
            presenter.setView(orientView);
            orientView.setPropsInfo(propInfo);
            setContentView(presenter.contentView);
        }

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    // hides the soft keyboard when a touch lands outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // True means the keyboard is hidden. It is cleared when the touch lands inside the focused
        // EditText or when no EditText has focus.
        boolean bool = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View localView = this.getCurrentFocus();
            if ((localView != null) && ((localView instanceof EditText))) {
                int[] location = { 0, 0 };
                localView.getLocationInWindow(location);
                int i = location[0];
                int j = location[1];
                int k = j + localView.getHeight();
                int m = i + localView.getWidth();
                // The bounds come from getLocationInWindow and the checks are strict. For an
                // EditText at (100,200) sized 300x80, a touch at (250,240) keeps the keyboard,
                // while a touch at (50,240) or exactly on x=100 hides it.
                if ((ev.getX() > i) && (ev.getX() < m) && (ev.getY() > j) && (ev.getY() < k)) {
                    bool = false;
                }
            } else {
                bool = false;
            }
            if (bool) {
                InputMethodManager im = (InputMethodManager) getSystemService("input_method");
                // localView is non-null here, because bool can stay true only in the EditText
                // branch.
                if (im != null)
                    im.hideSoftInputFromWindow(localView.getWindowToken(), 0);
            }
            // The down event is still dispatched normally after any hiding, so the tap reaches its
            // target.
            return super.dispatchTouchEvent(ev);
        } else
            return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

}
