package com.android.launcher2;

import android.app.Activity;
import android.os.Bundle;

/**
 * LongTapSelectFolder
 *
 * 長押し時にFolder(Application)が選択されたことを通知する
 **/

// 振り分け先アクティビティ
public class LongTapSelectFolder extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	// The chooser only reads this activity's name to decide; nothing is done here.
	super.onCreate(savedInstanceState);

	// 振り分け先 Activity は basic で表示されないように、即座に finish させる
	finish();
    }
}
