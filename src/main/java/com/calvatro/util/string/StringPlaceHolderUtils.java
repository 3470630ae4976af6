/*
 * Finds and fills "${name}"-style placeholders in strings, using either the default delimiters or
 * ones the caller supplies. Scanning collects each distinct placeholder name once. Replacement
 * substitutes each map entry's value for its delimited key and relies on replaceAll to repeat a
 * substitution until the target no longer occurs.
 */
package com.calvatro.util.string;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringPlaceHolderUtils {
	
	public static final String PLACE_HOLDER_PREFIX = "${";
	
	public static final String PLACE_HOLDER_SUFFIX = "}";
	
	public static Set<String> getPlaceHolders(String s) {
		return getPlaceHolders(s, PLACE_HOLDER_PREFIX, PLACE_HOLDER_SUFFIX);
	}
	
	public static Set<String> getPlaceHolders(String s, 
			String placeHolderPrefix, String placeHolderSuffix) {
		Set<String> phs = new HashSet<String>();
		String placeHolder = null;
		// Each pass finds the first prefix at or after beginIndex and the first suffix after that
		// prefix. For "a ${x} b ${y}" the names are "x" and then "y"; a string with no complete
		// placeholder yields an empty set.
		for(int beginIndex = 0; (placeHolder = doGetPlaceHolder(
				s, beginIndex, placeHolderPrefix, placeHolderSuffix)) != null; ){
			phs.add(placeHolder);
			String sc = placeHolderPrefix + placeHolder + placeHolderSuffix;
			// Moves past the occurrence just found, so the next search starts after its suffix; a
			// repeated name is found again, but the set keeps one copy.
			beginIndex = s.indexOf(sc, beginIndex) + sc.length();
		}
		return phs;
	}
	
	private static String doGetPlaceHolder(String s, int beginIndex, 
			String placeHolderPrefix, String placeHolderSuffix) {
		String str = s.substring(beginIndex);
		int start = str.indexOf(placeHolderPrefix);
		if (start != -1) {
			int end = str.indexOf(placeHolderSuffix, start + placeHolderPrefix.length());
			if (end != -1) {
				return str.substring(start + placeHolderPrefix.length(), end);
			}
		}
		return null;
	}
	
	public static String replace(String s, Map<String, ? extends Object> map) {
		return replace(s, map, PLACE_HOLDER_PREFIX, PLACE_HOLDER_SUFFIX);
	}
	
	public static String replace(String s, Map<String, ? extends Object> map, 
			String placeHolderPrefix, String placeHolderSuffix) {
		String rslt = s;
		for (String key : map.keySet()) {
			Object value = map.get(key);
			// A null value removes the placeholder. Keys are applied in the map's iteration order,
			// so a value that contains another key's placeholder is filled only if that key comes
			// later.
			value = value != null ? value : "";
			rslt = replaceAll(rslt, placeHolderPrefix + key + placeHolderSuffix, value.toString());
		}
		return rslt;
	}
	
	/**
	 * Repeats until the target no longer occurs, so text that a replacement rebuilds into the
	 * target is replaced again: "aabb" with target "ab" and replacement "" becomes "ab", then "".
	 * A replacement that itself contains the target is written once.
	 */
	public static String replaceAll(String s, String target, String replacement) {
		if (s.contains(target)) {
			String replaced = s.replace(target, replacement);
			return replacement.contains(target) ? replaced : replaceAll(replaced, target, replacement);
		}
		return s;
	}
	
}
