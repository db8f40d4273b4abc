/*
 * Serializable record of one pushed message: an int id and type, a push time held as a long, and a
 * nested ImageAndTextMessage with the displayed content. The nested class is also Serializable, so
 * the whole record can be serialized together.
 */
package com.privilin.loginplugin.bean;

import java.io.Serializable;

public class ZHMessageInfo implements Serializable{
	private int id;
	private long pushTime;
	private int  type;
	/**
	 * May be null until setImageAndTextMessage is called.
	 */
	private ImageAndTextMessage  imageAndTextMessage;
	
	public int getId() {
		return id;
	}

	public ImageAndTextMessage getImageAndTextMessage() {
		return imageAndTextMessage;
	}

	public long getPushTime() {
		return pushTime;
	}
	public int getType() {
		return type;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setImageAndTextMessage(ImageAndTextMessage imageAndTextMessage) {
		this.imageAndTextMessage = imageAndTextMessage;
	}
	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}
	public void setType(int type) {
		this.type = type;
	}
}
