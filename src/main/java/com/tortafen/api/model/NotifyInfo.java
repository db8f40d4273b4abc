package com.tortafen.api.model;

public class NotifyInfo {
	/**
	 * Lat and lon are where the push applies.
	 */
	public int mPushid;		//push id
	public double mLat;		//push latitude
	public double mLon;		//push longitude
	public String mMemberId;//member id
	public String mTitle;	//title
	public String mContent;	//content
	
	/**
	 * Values are stored as given, so null strings stay null.
	 */
	public NotifyInfo (int pnid , double pnlat , double pnlon ,
			String id , String ttl , String ct) {
		mPushid = pnid;
		mLat = pnlat;
		mLon = pnlon;
		mMemberId = id;
		mTitle = ttl;
		mContent = ct;
	}
}
