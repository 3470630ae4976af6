/*
 * Splits a Chinese address string into leveled tokens by trying every split point and recursing on
 * the remainder. A segment is recognised by a known suffix word or by a primary name from an
 * optional index. Each complete path becomes one candidate Address: tokenize keeps the
 * best-scoring one. match looks its tokens up in an index and returns the indexed addresses with
 * the highest similarity. The routing position only moves forward along AddressTokenLevel.ROUTING,
 * so tokens follow that level order.
 */
package com.calvatro.util.address;

import com.calvatro.util.lambda.FuncLRO;
import com.calvatro.util.lambda.Function;
import com.calvatro.util.warp.Scored;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.CollectionUtils;

public class AddressTokenizer {
    /**
     * Maps each suffix word to its level; a suffix listed under several levels maps to the last
     * one declared. Sorted keys let _tokenize find suffixes by prefix.
     */
    final TreeMap<String, AddressTokenLevel> suffixMap = new TreeMap<>();

    public AddressTokenizer() {
        for (AddressTokenLevel level : AddressTokenLevel.values()) {
            for (String suffix : level.suffixs) {
                suffixMap.put(suffix, level);
            }
        }
    }
    public <T > AddressIndexResult<T> match(String address, AddressIndex<T> index) {
        // Tokenized without the index, so only suffix-based tokens are produced here.
        Address addr = tokenize(address);
        if (CollectionUtils.isEmpty(addr.getTokens())) {
            return new AddressIndexResult<>(addr);
        }
        // Ordered and deduplicated by document id only, so a document reached through several
        // tokens is kept once.
        final Set<Scored<Integer>> docIdSet = new TreeSet<>(new Comparator<Scored<Integer>>() {
            @Override
            public int compare(Scored<Integer> o1, Scored<Integer> o2) {
                return Integer.compare(o1.value, o2.value);
            }
        });
        for (int i = addr.getTokens().size() - 1; i >= 0; i--) {
            AddressToken at = addr.getTokens().get(i);
            Set<Integer> docIds = index.indexMap.get(at);
            if (docIds != null) {
                for (final int docId : docIds) {
                    final Pair<Address, T> pair = index.list.get(docId);
                    final double simi = addr.similarity(pair.getLeft(), index);
                    if (simi > 1.0) {
                        docIdSet.add(new Scored<Integer>(docId, simi));
                    }
                }
            }
        }
        if (docIdSet.isEmpty()) {
            return new AddressIndexResult<>(addr);
        }
        double maxScore = 0;
        List<Pair<Address, T>> ret = new ArrayList<>();
        // Keeps every document tied at the highest score, in document id order. All kept scores
        // exceed 1.0, so the first one always replaces the starting 0.
        for (Scored<Integer> scoredDocId : docIdSet) {
            final int compRes = Double.compare(maxScore, scoredDocId.score);
            if (compRes < 0) {
                ret.clear();
                ret.add(index.list.get(scoredDocId.value));
                maxScore = scoredDocId.score;
            } else if(compRes == 0){
                ret.add(index.list.get(scoredDocId.value));
            }
        }

        return new AddressIndexResult<>(addr, ret);
    }
    public Address tokenize(String address) {
        return tokenize(address,null);
    }
    public Address tokenize(String address, AddressIndex<?> index) {
        if (StringUtils.isBlank(address)) {
            return new Address();
        }
        List<Address> addrs = tokenizeAll(address,index);

        if (CollectionUtils.isEmpty(addrs)) {
            return new Address();
        }
        if(addrs.size()==1){
            return addrs.get(0);
        }
        return Function.reduce(addrs, new FuncLRO<Address, Address, Address>() {
            @Override
            public Address call(final Address lhs, final Address rhs) throws RuntimeException {
                // On equal scores the right-hand argument is returned.
                if (lhs.getScore() > rhs.getScore()) {
                    return lhs;
                }
                return rhs;
            }
        });
    }

    public List<Address> tokenizeAll(String address) {
        return tokenizeAll(address,null);
    }
    public List<Address> tokenizeAll(String address, AddressIndex<?> index) {
        if (StringUtils.isBlank(address)) {
            return Collections.emptyList();
        }
        List<Address> list = new ArrayList<>();
        List<AddressToken> tokens = new ArrayList<>();
        _tokenize(address.trim(), 0, tokens, list,index);
        return list;
    }

    private void _tokenize(String remainAddressString, int routing, List<AddressToken> previousTokens, List<Address> collector,AddressIndex<?> index) {
        // An empty remainder means the path consumed the whole string; it is collected only if it
        // has tokens.
        if (remainAddressString.length() <= 0) {
            if (!previousTokens.isEmpty()) {
                collector.add(new Address(previousTokens));
            }
            return;
        }
        boolean lastWordBranched = false;
        // i starts at 1, so each token has at least one character before its suffix. Each
        // recursive call gets a strictly shorter string, which bounds the recursion.
        for (int i = 1; i < remainAddressString.length(); i++) {
            String subString = remainAddressString.substring(i);
            // Keys not greater than subString, largest first. The longest suffix that prefixes
            // subString comes first. Once a key's first character differs, no later key can be a
            // prefix.
            NavigableSet<String> set = suffixMap.headMap(subString, true).descendingKeySet();
            String suffix = null;
            for (String s : set) {
                if (subString.startsWith(s)) {
                    suffix = s;
                    break;
                }
                if (!s.startsWith(subString.substring(0, 1))) {
                    break;
                }
            }
            Set<AddressToken> possibleTokens = null;
            //vaild possible tokens
            Set<AddressToken> tokenSet = index!=null?index.primaryMap.get(remainAddressString.substring(0, i)):null;
            if (tokenSet != null) {
                for (AddressToken token : tokenSet) {
                    Integer tokenRouting = AddressTokenLevel.isPossibleRouting(routing, token.getLevel());
                    if(tokenRouting != null) {
                        if(possibleTokens == null) {
                            possibleTokens = new HashSet<>();
                        }
                        // Index tokens whose level owns the found suffix consume that suffix too.
                        // Fuzzy levels may instead stand alone with an empty suffix, consuming
                        // only the primary.
                        if(suffix != null && Arrays.binarySearch(token.getLevel().suffixs,suffix)>=0){
                            possibleTokens.add(new AddressToken(token.getLevel(), token.getPrimary() + suffix, suffix, tokenRouting));
                        } else if(AddressTokenLevel.isFuzzy(token.getLevel())){
                            possibleTokens.add(new AddressToken(token.getLevel(), token.getPrimary(), "", tokenRouting));
                        }

                    }
                }
            }
            //vaild suffix token
            AddressTokenLevel suffixLevel = suffix != null?suffixMap.get(suffix):null;
            // A null suffix gives a null level, which isPossibleRouting rejects, so suffix is
            // non-null inside this branch.
            Integer tokenRouting = AddressTokenLevel.isPossibleRouting(routing, suffixLevel);
            if(tokenRouting != null) {
                // Spans from the start through the suffix. With "上海市黄浦区" and i=2 this gives CITY
                // "上海市" at routing 2; "黄浦区" then recurses to DISTRICT at routing 4.
                AddressToken token  = new AddressToken(suffixLevel, remainAddressString.substring(0, i + suffix.length()), suffix, tokenRouting);
                if(possibleTokens==null){
                    possibleTokens = new HashSet<>();
                }
                possibleTokens.add(token);
            }
            if (possibleTokens != null) {
                for (AddressToken token : possibleTokens) {
                    List<AddressToken> currentTokens = new ArrayList<>(previousTokens.size() + 2);
                    currentTokens.addAll(previousTokens);
                    currentTokens.add(token);
                    String remain = remainAddressString.substring(i + token.getSuffix().length());
                    // Some branch ended exactly at the string's end, so this level needs no UNKNOW
                    // fallback.
                    if (remain.length() <= 0) {
                        lastWordBranched = true;
                    }
                    _tokenize(remain, token.getRouting(), currentTokens, collector,index);
                }
            }
        }
        // Otherwise the whole remainder becomes one UNKNOW token and that path is collected; a
        // one-character remainder always lands here. previousTokens is the caller's private copy,
        // or the top call's local list, so appending affects only this path.
        if (!lastWordBranched) {
            final AddressToken lastToken = new AddressToken(AddressTokenLevel.UNKNOW, remainAddressString);
            previousTokens.add(lastToken);
            collector.add(new Address(previousTokens));
        }
    }
}
