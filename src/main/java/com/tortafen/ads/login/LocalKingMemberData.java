package com.tortafen.ads.login;

/**
 * Adds no behaviour; only forwards both constructors to LocalKingUserDataResult.
 */
public class LocalKingMemberData extends LocalKingUserDataResult {

	public LocalKingMemberData(String name, String birthday, String sex, String email) {
		super(name, birthday, sex, email);
	}

	public LocalKingMemberData(String result) {
		super(result);
	}

}
