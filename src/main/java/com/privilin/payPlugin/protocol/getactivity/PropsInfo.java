/*
 * Holds one recharge prop's fields as strings. Only count has a setter, so the count can be
 * changed after the prop is read while the other fields stay as received. Being Serializable lets
 * it be put into an Intent or Bundle.
 */
package com.privilin.payPlugin.protocol.getactivity;

import java.io.Serializable;

/**
 * A recharge prop of the account: its id, name, how many there are, the bonus scale (percent)
 * and its state ("1": usable).
 */
public class PropsInfo implements Serializable {
	private String id;
	private String name;
	private String count;
	private String scale;
	private String state;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getScale() {
		return scale;
	}

	public String getState() {
		return state;
	}
}
