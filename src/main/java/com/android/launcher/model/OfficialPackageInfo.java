package com.android.launcher.model;

/*
 * 官方软件一览
 * 
 * */
public class OfficialPackageInfo {
	
	/* IDKEY */
	private int id;
	
	/* パッケージ名 */
	private String packageName;
	 
	/*　送信有無(官方软件是否显示在launcher) */
	private int presentFlg;
	
	/*　削除フラグ(是否已卸载) */
	private int delFlg;

}
