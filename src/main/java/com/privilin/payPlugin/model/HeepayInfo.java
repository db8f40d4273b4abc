/*
 * Exposes a recharge order's agent id, order id and amount, all as strings, through getters alone.
 */
package com.privilin.payPlugin.model;

/**
 * A recharge order for the Heepay plugin: agent, order and amount.
 */
public class HeepayInfo {
	private String agentId;
	private String orderId;
	private String amount;

	public String getAgentId() {
		return agentId;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getAmount() {
		return amount;
	}
}
