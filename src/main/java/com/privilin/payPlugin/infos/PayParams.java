/*
 * Carries one pay or recharge request's values as strings between the pay pages. The three order
 * fields can only be read through getters. The amount text is both set and read. The three
 * preferential fields are only set. Callers parse amounts themselves, for example with
 * PayUtils.parseAmount.
 */
package com.privilin.payPlugin.infos;

/**
 * A pay or recharge request's parameters: the Heepay order (token, agent, bill) of a payment, and
 * the amount and chosen preferential (type, id, the preset amounts) of a recharge.
 */
public class PayParams {
	private String tokenId;
	private String agentId;
	private String billNo;
	private String amountText;
	private String preferentialType;
	private String preferentialId;
	private String preferentialAmounts;

	public String getTokenId() {
		return tokenId;
	}

	public String getAgentId() {
		return agentId;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getAmountText() {
		return amountText;
	}

	public void setAmountText(String amountText) {
		this.amountText = amountText;
	}

	public void setPreferentialType(String preferentialType) {
		this.preferentialType = preferentialType;
	}

	public void setPreferentialId(String preferentialId) {
		this.preferentialId = preferentialId;
	}

	public void setPreferentialAmounts(String preferentialAmounts) {
		this.preferentialAmounts = preferentialAmounts;
	}
}
