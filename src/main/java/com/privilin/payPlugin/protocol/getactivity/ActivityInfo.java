/*
 * Describes one recharge activity for display: title, content and appended content as text, raw
 * untyped lists of activities and preset amounts, and the prop it offers. Because the lists are
 * raw, their entries come out as Object; PayUtils.parsePreferentialList turns such "amount,bonus"
 * entries into pairs.
 */
package com.privilin.payPlugin.protocol.getactivity;

import java.util.List;

/**
 * A recharge activity as the pay server describes it: title and content (content lines split by
 * spaces), the preset amounts ("amount,bonus" each; the default ones when the activity has none),
 * the activities and the prop it offers.
 */
public class ActivityInfo {
	private String title;
	private String content;
	private String appendContent;
	private List activityList;
	private List preferentialList;
	private List defaultPreferentialList;
	private PropsInfo propsInfo;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAppendContent() {
		return appendContent;
	}

	public List getActivityList() {
		return activityList;
	}

	public List getPreferentialList() {
		return preferentialList;
	}

	public List getDefaultPreferentialList() {
		return defaultPreferentialList;
	}

	public PropsInfo getPropsInfo() {
		return propsInfo;
	}
}
