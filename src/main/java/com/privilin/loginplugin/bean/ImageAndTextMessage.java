/*
 * Serializable holder for one message's display data: click type and click URL, content, title,
 * id, an int display type and two picture URLs. Each field has a plain getter and setter that
 * store or return the value with no checks or defaults.
 */
package com.privilin.loginplugin.bean;

import java.io.Serializable;

public class ImageAndTextMessage implements Serializable {
	private String clickType;
	private String clickUrl;
	private String content;
	private int displayType;
	private String id;
	private String title;
	/**
	 * Accessors for this field and the next are named gethPictrueUrl/sethPictrueUrl and
	 * getvPictrueUrl/setvPictrueUrl, keeping the lowercase letter right after get and set.
	 */
	private String  hPictrueUrl;
	private String	vPictrueUrl;
	
	public String getClickType() {
		return clickType;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public String getContent() {
		return content;
	}
	public int getDisplayType() {
		return displayType;
	}
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String gethPictrueUrl() {
		return hPictrueUrl;
	}
	public String getvPictrueUrl() {
		return vPictrueUrl;
	}
	public void setClickType(String clickType) {
		this.clickType = clickType;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void sethPictrueUrl(String hPictrueUrl) {
		this.hPictrueUrl = hPictrueUrl;
	}
	public void setvPictrueUrl(String vPictrueUrl) {
		this.vPictrueUrl = vPictrueUrl;
	}
	
}
