/*
 * Holds one tokenized address, with its tokens grouped by level and a score summed from each token
 * level's length probability for its primary text. compareTo orders addresses by descending score.
 * similarity weighs the tokens shared with another address by how rare they are in an
 * AddressIndex.
 */
package com.calvatro.util.address;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Address implements Comparable<Address>, Serializable {

	private static final long serialVersionUID = 1L;

	private final double score;

	private final List<AddressToken> tokens;

	private final Map<AddressTokenLevel, List<AddressToken>> levelMap;

	Address() {
		super();
		this.tokens = Collections.emptyList();
		this.score = 0;
		this.levelMap = Collections.emptyMap();
	}

	public Address(List<AddressToken> tokens) {
		super();
		this.tokens = tokens;
		this.levelMap = new EnumMap<>(AddressTokenLevel.class);
		double s = 0;
		for (AddressToken token : tokens) {
			s += token.getLevel().getLengthProb(token.getPrimary().length());
			List<AddressToken> list = levelMap.get(token.getLevel());
			if (list == null) {
				list = new ArrayList<AddressToken>(4);
				levelMap.put(token.getLevel(), list);
			}
			list.add(token);
		}
		this.score = s;
	}

	public double getScore() {
		return score;
	}

	public List<AddressToken> getTokens() {
		return tokens;
	}

	/**
	 * Returns the first run of consecutive tokens whose levels equal levels in order, or null when
	 * nothing matches. For example, levels (A,B) over token levels (A,C,A,B) gives the last two
	 * tokens.
	 */
	public AddressToken[] getTokensOfLevel(AddressTokenLevel... levels) {
		for (int i = levels.length - 1; i < tokens.size(); i++) {
			List<AddressToken> sub = tokens.subList(i - levels.length + 1, i + 1);
			boolean match = true;
			for (int j = 0; j < levels.length; j++) {
				if (!sub.get(j).getLevel().equals(levels[j])) {
					match = false;
					break;
				}
			}
			if (match) {
				return sub.toArray(new AddressToken[0]);
			}
		}
		return null;
	}

	/**
	 * Adds log(1 + levelCount / (postings + 1)) for each token shared at a level both addresses
	 * have, so rarer tokens weigh more; for example, levelCount 9 with one posting adds ln 5.5. A
	 * level both addresses have but share nothing at gives 0 outright. The result is also 0 when
	 * no non-fuzzy level has shared tokens.
	 */
	public double similarity(Address o, AddressIndex<?> index) {
		boolean hasNonFuzzy = false;
		double s = 0;
		for (AddressTokenLevel l : AddressTokenLevel.values()) {
			List<AddressToken> ownTokens = levelMap.get(l);
			List<AddressToken> otherTokens = o.levelMap.get(l);
			if (ownTokens == null || ownTokens.isEmpty() || otherTokens == null
					|| otherTokens.isEmpty()) {
				continue;
			}
			Set<AddressToken> union = new HashSet<AddressToken>(ownTokens);
			union.retainAll(otherTokens);
			if (union.isEmpty()) {
				return 0;
			}
			Integer levelCount = index.levelCount.get(l);
			if (levelCount == null) {
				levelCount = 1;
			}
			for (AddressToken token : union) {
				Set<Integer> docSet = index.indexMap.get(token);
				double docFreq = docSet != null ? (double) docSet.size() + 1 : 1;
				s += Math.log(1 + (double) levelCount / docFreq);
			}
			if (!AddressTokenLevel.isFuzzy(l)) {
				hasNonFuzzy = true;
			}
		}
		return hasNonFuzzy ? s : 0;
	}

	public Map<AddressTokenLevel, List<AddressToken>> getLevelMap() {
		return levelMap;
	}

	@Override
	public int compareTo(Address o) {
		return Double.compare(o.score, this.score);
	}

}
