/*
 * Takes part in an ordered export broadcast exchange. The pre-confirm action reports this module's
 * entry and item count into the shared result extras. The confirm action appends its entry and
 * starts PrefExportService with the request's parameters, and the end notification clears the
 * exporting state. A static flag, guarded by the class lock, records between broadcasts whether an
 * export is running.
 */
package com.android.launcher2.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class PrefExportReceiver extends BroadcastReceiver {

	private static final String TAG = "Launcher2:" + PrefExportReceiver.class.getSimpleName();

	// UIへのLimitSeconds値を定義
	private static final int LIMIT_SECONDS = 0;

	// 定義済アクション
	private static final String ACTION_EXPORT_PRE_COMFIRM = "jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";
	private static final String ACTION_EXPORT_COMFIRM = "jp.co.ricoh.advop.impexpservice.controllerneed.EXPORT_COMFIRM";
	private static final String ACTION_NOTIFY_END = "jp.co.ricoh.advop.impexpservice.controllerneed.NOTIFY_END";

	// 内部指定種別(定義済アクションと排他的な値を指定すること)
	private static final int EVENT_KIND_UNDEFINED = -1;

	// エクスポートの処理状態
	private static boolean isExporting = false;


	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		Log.i(TAG, "onReceive[" + action + "]");
		if (ACTION_EXPORT_PRE_COMFIRM.equals(action)) {
			// The flag is set before the result lists are checked, so it stays true even when this
			// branch returns early; only NOTIFY_END with actionKind 2 clears it.
			setIsExporting(true);

			// パラメータを取得
			int exportTarget = intent.getIntExtra("exportTarget", 1);
			boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
			int target = intent.getIntExtra("target", 1);
			Log.i(TAG, "exportTarget=" + exportTarget);
			Log.i(TAG, "isNeedSercretInfo=" + isNeedSercretInfo);
			Log.i(TAG, "isNeedUniqueInfo=" + isNeedUniqueInfo);
			Log.i(TAG, "target=" + target);

			// 呼出元の結果格納バンドルを取得
			Bundle resultExtras = this.getResultExtras(true);
			// Read with a raw cast, so a value under mIdList that is not a List fails with
			// ClassCastException.
			List<String> mIdList = (List) resultExtras.get("mIdList");
			List<Integer> canExportList = resultExtras.getIntegerArrayList("canExport");
			List<Integer> totalNumList = resultExtras.getIntegerArrayList("totalNum");

			if (mIdList == null || canExportList == null || totalNumList == null) {
				Log.w(TAG, "list is null." + mIdList + " " + canExportList + " " + totalNumList);
				return;
			}

			// 独自設定を追加
			mIdList.add("M_Launchar");
			// canExport is always 1, and this entry is added for any exportTarget, even when the
			// count below is 0.
			canExportList.add(1);
			int totalNum = 0;
			// Only targets 1 and 2 count 5 items; for example, exportTarget 3 still appends
			// M_Launchar and canExport 1 but with a totalNum of 0.
			if (exportTarget == 1
					|| exportTarget == 2) {
				totalNum = 5;
			}
			Log.i(TAG, "totalNum=" + totalNum);
			totalNumList.add(totalNum);

		} else if (ACTION_EXPORT_COMFIRM.equals(action) ) {

			// パラメータを取得
			int exportTarget = intent.getIntExtra("exportTarget", 1);
			boolean isNeedSercretInfo = intent.getBooleanExtra("isNeedSercretInfo", false);
			boolean isNeedUniqueInfo = intent.getBooleanExtra("isNeedUniqueInfo", false);
			int target = intent.getIntExtra("target", 1);
			int lang = intent.getIntExtra("lang", 1);
			int majorVersion = intent.getIntExtra("majorVersion", 0);
			int minorVersion = intent.getIntExtra("minorVersion", 0);
			Log.i(TAG, "exportTarget=" + exportTarget);
			Log.i(TAG, "isNeedSercretInfo=" + isNeedSercretInfo);
			Log.i(TAG, "isNeedUniqueInfo=" + isNeedUniqueInfo);
			Log.i(TAG, "target=" + target);
			Log.i(TAG, "lang=" + lang);

			// 呼出元の結果格納バンドルを取得
			Bundle resultExtras = this.getResultExtras(true);
			List<String> mIdList = (List) resultExtras.get("mIdList");
			List<Integer> totalNumList = resultExtras.getIntegerArrayList("totalNum");
			List<Integer> limitSecondsList = resultExtras.getIntegerArrayList("limitSeconds");

			// This branch neither reads nor adds to the canExport list.
			if (mIdList == null || limitSecondsList == null || totalNumList == null) {
				Log.w(TAG, "list is null.");
				return;
			}

			// 独自設定を追加
			if (exportTarget == 1
					|| exportTarget == 2) {
				mIdList.add("M_Launchar");
				totalNumList.add(5);
				limitSecondsList.add(LIMIT_SECONDS);
			} else {
				Log.i(TAG, "no export item.");
				return;
			}

			// エクスポート開始
			Intent serviceIntent = new Intent(context, PrefExportService.class);
			// Every parameter is forwarded, including the defaults filled in above when an extra
			// was missing.
			serviceIntent.putExtra("exportTarget", exportTarget);
			serviceIntent.putExtra("isNeedSercretInfo", isNeedSercretInfo);
			serviceIntent.putExtra("isNeedUniqueInfo", isNeedUniqueInfo);
			serviceIntent.putExtra("target", target);
			serviceIntent.putExtra("lang", lang);
			serviceIntent.putExtra("majorVersion", majorVersion);
			serviceIntent.putExtra("minorVersion", minorVersion);
			context.startService(serviceIntent);

		} else if (ACTION_NOTIFY_END.equals(action)) {
			// パラメータから種別を取得
			int actionKind = intent.getIntExtra("actionKind", EVENT_KIND_UNDEFINED);
			Log.i(TAG, "onReceive NOTIFY_END. actionKind=" + actionKind);
			// イベント種別からの処理判断
			if (actionKind == 2){
				setIsExporting(false);
			}

		}
		return;
	}

	/**
	 * Static and synchronized on the class, so callers outside this receiver read the same flag
	 * that setIsExporting writes.
	 */
	public static synchronized boolean isExporting() {
		return isExporting;
	}

	private static synchronized void setIsExporting(boolean _isExporting) {
		Log.w(TAG, "setIsExporting  " + isExporting +"->" +_isExporting);
		isExporting = _isExporting;
	}
}
