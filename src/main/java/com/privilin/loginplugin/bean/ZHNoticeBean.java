/*
 * Serializable, so a notice can travel in an Intent or Bundle extra.
 */
package com.privilin.loginplugin.bean;

import java.io.Serializable;

/**
 * A notice the server sends for the login screen.
 */
public class ZHNoticeBean implements Serializable {
	public String title;
	public String content;
}
