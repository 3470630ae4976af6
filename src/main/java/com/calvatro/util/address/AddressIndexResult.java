/*
 * Pairs a query Address with the indexed entries matched to it, and picks the best value through a
 * caller-supplied scorer.
 */
package com.calvatro.util.address;

import com.calvatro.util.warp.Scored;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.CollectionUtils;

public class AddressIndexResult<T> {

	private final Address address;

	private final List<Pair<Address, T>> matchedIndexList;

	public AddressIndexResult(Address address) {
		super();
		this.address = address;
		// With an empty match list, getBestMatch returns null.
		this.matchedIndexList = Collections.emptyList();
	}

	public AddressIndexResult(Address address, List<Pair<Address, T>> matchedList) {
		super();
		this.address = address;
		this.matchedIndexList = matchedList;
	}

	public Address getAddress() {
		return address;
	}

	public List<Pair<Address, T>> getMatchedIndexList() {
		return matchedIndexList;
	}

	/**
	 * Scores every matched entry, then sorts by descending score and breaks ties by how many
	 * matched entries share the value's id, most first. It returns the top value, or null when
	 * nothing matched. For example, of two entries tied on score, one whose id appears three times
	 * beats one whose id appears once.
	 */
	public T getBestMatch(final AddressIndexScorer<T> scorer) {
		if (CollectionUtils.isEmpty(matchedIndexList)) {
			return null;
		}
		final Map<Long, Integer> idCountMap = new TreeMap<Long, Integer>();
		List<Scored<T>> scoredList = new ArrayList<Scored<T>>();
		for (Pair<Address, T> pair : matchedIndexList) {
			long id = scorer.getId(pair.getRight());
			Integer idCount = idCountMap.get(id);
			if (idCount == null) {
				idCountMap.put(id, 1);
			} else {
				idCountMap.put(id, idCount + 1);
			}
			double score = scorer.score(address, pair.getLeft(), pair.getRight());
			scoredList.add(new Scored<T>(pair.getRight(), score));
		}
		Collections.sort(scoredList, new Comparator<Scored<T>>() {
			@Override
			public int compare(Scored<T> o1, Scored<T> o2) {
				int scoreR = Double.compare(o2.getScore(), o1.getScore());
				if (scoreR != 0) {
					return scoreR;
				}
				Integer c1 = idCountMap.get(scorer.getId(o1.value));
				Integer c2 = idCountMap.get(scorer.getId(o2.value));
				return Integer.compare(c2, c1);
			}
		});
		return scoredList.get(0).value;
	}

}
