/*
 * Shows a chooser of the activities that answer ACTION_LONG_TAP_ITEM and returns the pick to the
 * caller as an activity result. onCreate copies the long-tap coordinates from the launching intent
 * into the target intent and into fields. onItemClick maps the chosen activity's class name to
 * LONG_TAP_FOLDER, LONG_TAP_WALLPAPER or LONG_TAP_NONE and returns it together with the same
 * coordinates. The listed activities are only matched by name here and are not started.
 */
package com.android.launcher2;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.android.internal.app.legacy.ResolverActivity;
import com.android.launcher.R;

public class LongTapChooser extends ResolverActivity{

    private static final String TAG				= "LongTapChooser";
    public static final String ACTION_LONG_TAP_CHOOSER	= "android.intent.action.LONG_TAP_CHOOSER";
    public static final String ACTION_LONG_TAP_ITEM	= "android.intent.action.LONG_TAP_ITEM";

    public static final int LONG_TAP_NONE		= 0;
    public static final int LONG_TAP_FOLDER		= 1;
    public static final int LONG_TAP_WALLPAPER		= 2;

    /**
     * These extra keys are read from the incoming intent and written again on the result intent.
     */
    public static final String LONG_TAP_POSITION	= "Launcher.LongTapChooser.Long.Tap.Position";
    public static final String LONG_TAP_POS_X		= "Launcher.LongTapChooser.Long.Tap.Pos.X";
    public static final String LONG_TAP_POS_Y		= "Launcher.LongTapChooser.Long.Tap.Pos.Y";

    // 選択肢となるアクティビティのクラス名
    private static final String ITEM_FOLDER         = "com.android.launcher.LongTapSelectFolder";
    /**
     * Both are compared for exact equality with ResolveInfo.activityInfo.name, which holds a fully
     * qualified class name.
     */
    private static final String ITEM_WALLPAPER      = "com.android.launcher.LongTapSelectWallpaper";

    /**
     * These are set in onCreate so that onItemClick can send the coordinates back. Each is 0 when
     * its extra is missing.
     */
    private int mPosX				= 0;
    private int mPosY				= 0;
    
    @Override
    public void onCreate (Bundle icicle) {
	// ChooserActivity のラベル設定 Resources の取得
	CharSequence title = getResources().getText( R.string.chooser_long_tap );

	// ChooserActivity 起動準備
	// 呼び出し元のIntentを取得
	Intent	intent		 = getIntent();

	// 本来のIntentを作成して呼び出し元のIntentの情報を設定
	Intent	targetIntent = new Intent(ACTION_LONG_TAP_ITEM);
       
	// 選択したタップ座標を取得
	mPosX = intent.getIntExtra( LONG_TAP_POS_X, 0 );
	mPosY = intent.getIntExtra( LONG_TAP_POS_Y, 0 );
	targetIntent.putExtra( LONG_TAP_POS_X, mPosX );
	targetIntent.putExtra( LONG_TAP_POS_Y, mPosY );

	// Presets result code LONG_TAP_NONE (0) with no data. If the activity finishes without
	// onItemClick, the caller receives this.
	setResult( LONG_TAP_NONE, null );
	// 本来のIntentからResolveInfoを取得して、ChooserActivity の設定を行う 
	super.onCreate (icicle, targetIntent, title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Launcherに戻る
	int		long_tap_type	= LONG_TAP_NONE;
	// Create a new Intent
	Intent	resultIntent	= new Intent();
       
	// When this is null, the type stays LONG_TAP_NONE, but RESULT_OK and the coordinates are still
	// returned.
	ResolveInfo info = getInfo(position);
	if ( info != null ) {
	    String 	selectName	= info.activityInfo.name;
	    Log.i( TAG, "onItemClick  select name[" + selectName + "]" );
	    // A picked activity that matches neither name also leaves LONG_TAP_NONE.
	    if ( selectName.equals(ITEM_FOLDER) ) {
		long_tap_type = LONG_TAP_FOLDER;
		Log.i( TAG, "onItemClick  select item Folder" );
	    } else if ( selectName.equals(ITEM_WALLPAPER) ) {
		long_tap_type = LONG_TAP_WALLPAPER;
		Log.i( TAG, "onItemClick  select item Wallpaper" );
	    }
	} else {
	    Log.i( TAG, "onItemClick  ResolveInfo is not found" );
	}
	resultIntent.putExtra( LONG_TAP_POSITION, long_tap_type );
	resultIntent.putExtra( LONG_TAP_POS_X, mPosX );
	resultIntent.putExtra( LONG_TAP_POS_Y, mPosY );

	// RESULT_OK is -1, which differs from the 0 preset in onCreate, so the caller can tell an
	// actual pick apart from leaving without one.
	setResult( RESULT_OK, resultIntent );
	finish();
    }
}
