package com.android.launcher.model;

/*
 * 一般软件一览
 * 
 * */
public class OrdinaryPackageInfo {
	
	/* パッケージ名 */
	private String packageName;
	 
	/* 官方软件ID */
	private int officialId;
	
	/* 宣传文 */
	private String popupText;

}
