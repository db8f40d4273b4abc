/*
 * Serializable bean holding one voucher's fields as strings, plus three string codes for the
 * search type. Getters and setters only store and return values, with no parsing, defaults or
 * validation.
 */
package com.privilin.loginplugin.bean;

import java.io.Serializable;

public class VoucherBean implements Serializable{
	
	/**
	 * Search-type codes matching the values listed on setSearch_type. Compare them with equals,
	 * since search_type is a String.
	 */
	public static String SEARCH_TYPE_NOT_RECEIVE = "0";
	public static String SEARCH_TYPE_TO_USE = "1";
	public static String SEARCH_TYPE_GAME_TO_USE = "2";

	
	/**
	 * Every field is a String, including amount, the begin and end times and pagenum, so any
	 * numeric or date handling is left to callers.
	 */
	private String   amount ;
	private String   app_name ;
	private String   app_num ;
	private String   begin_time ;
	private String   end_time ;
	private String   id ;
	private String   pagenum  ;
	private String   search_type ;
	private String   title  ;
	private String   type ;
	private String   voucher_type ;
	
	
	/**
	 * 代金券总额
	 * 
	 * @return
	 */
	public String getAmount() {
		return amount;
	}

	
	/**
	 * 应用名称
	 * 
	 * @return
	 */
	public String getApp_name() {
		return app_name;
	}

	/**
	 * 应用类型
	 * 
	 * @return
	 */
	public String getApp_num() {
		return app_num;
	}

	/**
	 * 开始时间
	 * 
	 * @return
	 */
	public String getBegin_time() {
		return begin_time;
	}

	/**
	 * 结束时间
	 * 
	 * @return
	 */
	public String getEnd_time() {
		return end_time;
	}

	/**
	 * 礼包券的id
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	
	/**
	 * 总页数
	 * 
	 * @return
	 */
	public String getPagenum() {
		return pagenum;
	}

	

	/**
	 * Returns the code exactly as set; nothing checks it against the SEARCH_TYPE constants.
	 */
	public String getSearch_type() {
		return search_type;
	}


	/**
	 * 券的名称
	 * 
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getVoucher_type() {
		return voucher_type;
	}


	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public void setApp_num(String app_num) {
		this.app_num = app_num;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Stores the page count as given, for example "3", without converting it to a number.
	 */
	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	/**
	 * 0=未领取/  1=已领取另多使用/ 2=游戏使用
	 * 
	 * @param search_type
	 */
	public void setSearch_type(String search_type) {
		this.search_type = search_type;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVoucher_type(String voucher_type) {
		this.voucher_type = voucher_type;
	}

	
	
}
