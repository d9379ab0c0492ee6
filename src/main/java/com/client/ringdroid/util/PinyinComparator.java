/*
 * Compares the first-letter pinyin forms, so 周杰伦 sorts as zjl, after apple and Banana.
 */
package com.client.ringdroid.util;

import java.util.Comparator;

/**
 * Orders names by the first letters of their pinyin, ignoring case.
 */
public class PinyinComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		return Tool.converterToFirstSpell(o1).compareToIgnoreCase(Tool.converterToFirstSpell(o2));
	}
}
