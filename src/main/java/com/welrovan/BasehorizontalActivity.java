package com.welrovan;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import java.util.Map;

/**
 * Base with empty lifecycle, configuration, intent, click and key hooks for subclasses to
 * override; onKeyDown returns false, reporting the key as not handled. CtrlAttribute pairs a
 * control view with a child view and a type string, and mCtrlsMap, never assigned here, stays null
 * until a subclass or caller sets it.
 */
public class BasehorizontalActivity {
    private static final String TAG = "BasehorizontalActivity";

    class CtrlAttribute {
        View mCtrlChildView;
        View mCtrlView;
        String mCtrlType;

        public CtrlAttribute(View CtrlView, View CtrlChildView,
                String CtrlType) {
            this.mCtrlView = CtrlView;
            this.mCtrlChildView = CtrlChildView;
            this.mCtrlType = CtrlType;
        }
    }

    public void onCreate(Context context){}

    public void onStart(){}

    public void onResume(){}

    public void onPause(){}

    public void onStop(){}

    public void onDestroy(){}

    public void resolutionChange(int resolution, int width, int height){}

    public void onConfigurationChanged(Configuration newConfig){}

    public void contentChange(){}

    public void onNewIntent(Intent intent){}

    public void clickHandler(View view){}

    public boolean onKeyDown(int keyCode, KeyEvent msg){
        return false;}

    public Map<String, CtrlAttribute> mCtrlsMap;

}
