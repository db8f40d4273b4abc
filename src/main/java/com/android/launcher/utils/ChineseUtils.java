/*
 * Turns text into a pinyin spelling for name search, using one ICU transliterator that is built on
 * first use and shared under the class lock.
 */
package com.android.launcher.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin spellings for searching by name.
 */
public class ChineseUtils {
	private static Transliterator sToPinYin;

	/** Chinese characters become their pinyin without tone marks or spaces; others stay. */
	public static synchronized String getFullPinYin(String text) {
		if (sToPinYin == null) {
			sToPinYin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		// Removing the spaces joins the syllables, so a two-character name becomes one searchable
		// word.
		return sToPinYin.transliterate(text).replace(" ", "");
	}
}
