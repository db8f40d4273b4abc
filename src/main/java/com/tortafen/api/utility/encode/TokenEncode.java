/*
 * Builds daily tokens from an id plus one of two fixed suffixes, encodePhone or encodeFB.
 * getEncode formats the id, the current local date and the suffix through formatToken. It hashes
 * the result to 32 lowercase hex digits with md5, turns those back into 16 raw bytes with
 * hexStringToBytes, and Base64-encodes them, keeping 10 characters. getPhoneID returns that token
 * alone, while getOPID appends 8 of its characters to the id.
 */
package com.tortafen.api.utility.encode;

import android.text.format.Time;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class for Token Encode.
 */
public class TokenEncode {

	public static final String TAG = "TokenEncode";

	static String encodePhone = "tLocailsKhinisg";

	static String encodeFB = "OgidnivnieapKN";


	public static String getPhoneID(String id) {

		// The local variable shadows the static field, and the field is what gets passed as the
		// suffix.
		String encodePhone = TokenEncode.getEncode(id, TokenEncode.encodePhone);

		return encodePhone;
	}
	
	public static String getOPID(String id) {
		
		// For id "42" the result is "42" followed by the first 8 of the 10 token characters.
		String encodeFB = (TokenEncode.getEncode(id, TokenEncode.encodeFB)).substring(0, 8);
		id += encodeFB;
		return id;
	}

	public static String getEncode(String fbID, String appID) {

		Time today = TokenEncode.getTime();

		// Time.month counts from 0, so 1 is added. For 28 October 2013 the date part is
		// "20131028".
		String merge = TokenEncode.formatToken(fbID, today.year, today.month + 1, today.monthDay, appID);

		String md5 = TokenEncode.md5(merge);
		// md5 emits lowercase digits, and hexStringToBytes uppercases them before decoding, so the
		// 32 digits become the 16 digest bytes.
		byte bXX[] = TokenEncode.hexStringToBytes(md5);
		
		byte[] base = Base64.encode(bXX, Base64.DEFAULT);

		String encodeBase64String = "";
		try {
			encodeBase64String = new String(base, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 16 bytes encode to 24 Base64 characters, so the first 10 always exist and the trailing
		// line break is dropped.
		return encodeBase64String.substring(0, 10);
	}

	public static byte[] encodeToMD5(String string) {
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		mdEnc.update(string.getBytes(), 0, string.length());
		// toByteArray yields a minimal two's-complement array, which can be 17 bytes when the top
		// bit is set or shorter when leading bytes are zero.
		byte[] md5 = new BigInteger(1, mdEnc.digest()).toByteArray();

		return md5;
	}

	public static final String md5(final String toEncrypt) {
		String hashtext = "";
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (final byte b:bytes) {
				// mask to the unsigned byte value, padded to two hex digits
				String hex = Integer.toHexString(b & 0xff);
				// Integer.toHexString drops leading zeros, so the value 0x0a gives "a", which is
				// padded to "0a".
				while (hex.length()<2)
					hex = "0" + hex;
				sb.append(hex);
			}
			hashtext = sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hashtext;
	}

	public static String encodeToMD5String(String string) {
		MessageDigest mdEnc = null;
		try {
			mdEnc = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		mdEnc.update(string.getBytes(), 0, string.length());
		String md5 = new BigInteger(1, mdEnc.digest()).toString(16);

		return md5;
	}


	public static Time getTime() {
		Time now = new Time();
		now.setToNow();

		return now;
	}

	public static String formatToken(String id, int year, int month, int day, String encode) {

		NumberFormat df = new DecimalFormat("00");

		String mMonth = df.format(month);
		String mDate = df.format(day);

		String fbString = String.format("%s%d%s%s%s", id, year, mMonth, mDate, encode);

		return fbString;
	}

	private static byte charToByte(char c) {
		// indexOf returns -1 for any character outside 0-9 and A-F, which is why hexStringToBytes
		// uppercases its input first.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
	/**
	 * 將16進位的字串轉成byte[]
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		// An odd-length string drops its last character.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// For the pair "A7", 10 shifted left by 4 and combined with 7 gives 167, which is
			// stored as the byte -89.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
}
