/*
 * Stores indexed addresses with their values, plus inverted indexes over their tokens. Each put
 * appends an Address, records its position under each token, groups tokens by primary text and
 * counts tokens per level. Address.similarity reads indexMap and levelCount to weigh matches.
 */
package com.calvatro.util.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AddressIndex<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	final List<Pair<Address, T>> list = new ArrayList<Pair<Address, T>>();

	final Map<AddressToken, Set<Integer>> indexMap = new HashMap<AddressToken, Set<Integer>>();
	
	final Map<String, Set<AddressToken>> primaryMap = new HashMap<String, Set<AddressToken>>();

	final Map<AddressTokenLevel, Integer> levelCount = new EnumMap<>(AddressTokenLevel.class);

	public void put(T value, List<AddressToken> tokens) {
		// The id is the new entry's position in list, and the indexMap postings refer to it.
		int id = list.size();
		final Address addr = new Address(tokens);
		list.add(Pair.of(addr, value));		
		for (AddressToken token : tokens) {
			Set<Integer> idSet = indexMap.get(token);
			if (idSet == null) {
				idSet = new TreeSet<Integer>();
				indexMap.put(token, idSet);
			}
			idSet.add(id);
			
			String primary = token.getPrimary();			
			Set<AddressToken> tokenSet = primaryMap.get(primary);
			if (tokenSet == null) {
				tokenSet = new HashSet<AddressToken>();
				primaryMap.put(primary, tokenSet);
			}
			tokenSet.add(token);
			
			// levelCount counts token occurrences, not distinct tokens, so a token repeated in one
			// address adds each time.
			Integer c = levelCount.get(token.getLevel());
			if (c == null) {
				levelCount.put(token.getLevel(), 1);
			} else {
				levelCount.put(token.getLevel(), c + 1);
			}
		}
	}

	public void put(T value, AddressToken... tokens) {
		this.put(value, Arrays.asList(tokens));
	}

	/**
	 * Classifies each non-blank string by trying each level that isPossibleRouting allows from the
	 * current level. It takes the first level whose suffixs contain a proper tail of the string,
	 * checking the longest tail first, and that level's routing becomes current. A string no level
	 * fits becomes an UNKNOW token and leaves the routing level unchanged.
	 */
	public void put(T value, String... tokens) {
		int level = 0;
		List<AddressToken> tokenList = new ArrayList<AddressToken>(tokens.length);
		for (String t : tokens) {
			if (StringUtils.isBlank(t)) {
				continue;
			}
			AddressToken token = null;
			for (AddressTokenLevel l : AddressTokenLevel.values()) {
				Integer nextLevel = AddressTokenLevel.isPossibleRouting(level, l);
				if (nextLevel == null) {
					continue;
				}
				String suffix = null;
				for (int k = 1; k < t.length(); k++) {
					String subT = t.substring(k);
					// Arrays.binarySearch finds entries only if each level's suffixs array is
					// sorted.
					int idx = Arrays.binarySearch(l.suffixs, subT);
					if (idx >= 0) {
						suffix = l.suffixs[idx];
						break;
					}
				}
				if (suffix == null) {
					continue;
				}
				token = new AddressToken(l, t, suffix, nextLevel);
				level = nextLevel;
				break;
			}
			if (token != null) {
				tokenList.add(token);
			} else {
				tokenList.add(new AddressToken(AddressTokenLevel.UNKNOW, t));
			}
		}
		this.put(value, tokenList);
	}

}
