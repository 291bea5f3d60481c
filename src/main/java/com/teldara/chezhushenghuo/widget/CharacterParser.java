/*
 * Converts a string to pinyin one character at a time through pinyin4j. One shared instance sets
 * its output format once in the constructor: tones dropped and ü written as v.
 */
package com.teldara.chezhushenghuo.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Chinese to pinyin (lower case, no tones), through pinyin4j; other characters are kept. */
public class CharacterParser {
	private static final CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (char c : chs.toCharArray()) {
				String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A character with several readings takes the first. A character pinyin4j has no
				// reading for, such as a digit or Latin letter, is copied unchanged, so "A1" stays
				// "A1".
				sb.append(pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0]);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
