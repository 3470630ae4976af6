/*
 * Checks AddressTokenizer on Chinese address text: splitting it into level-tagged tokens, listing
 * every candidate split, using an AddressIndex of four entries to recognise levels written without
 * suffixes, and matching queries against that index. A stub scorer drives
 * AddressIndexResult.getBestMatch, which breaks equal scores by how many values share an id.
 */
package com.calvatro.util.address;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class AddressTokenizerTest {

    private final AddressTokenizer t = new AddressTokenizer();

    /**
     * Scores the value equal to top as 2 and every other value as 1; the id is the first
     * character's code, so y1 and y2 share an id.
     */
    static class Scorer implements AddressIndexScorer<String> {
        final String top;

        Scorer(String top) {
            this.top = top;
        }

        public double score(Address q, Address i, String v) {
            return v.equals(top) ? 2 : 1;
        }

        public long getId(String v) {
            return v.charAt(0);
        }
    }

    private static AddressIndex<String> index() {
        AddressIndex<String> i = new AddressIndex<>();
        i.put("A", "浙江省", "杭州市", "西湖区", "文三路", "100号");
        i.put("B", "浙江省", "杭州市", "余杭区", "文一西路", "969号");
        i.put("C", "上海市", "浦东新区", "张江镇", "碧波路", "690号");
        i.put("D", "浙江省", "杭州市", "西湖区", "文三路", "200号");
        return i;
    }

    private static String show(Address a) {
        return a.getTokens().stream().map(x -> x.getLevel() + ":" + x.getPrimary()).collect(Collectors.joining(","));
    }

    private static List<String> values(AddressIndexResult<String> r) {
        return r.getMatchedIndexList().stream().map(Pair::getRight).collect(Collectors.toList());
    }

    @Test
    void tokenizesByLevel() {
        assertEquals("PROVINCE:浙江,CITY:杭州,DISTRICT:西湖,ROAD:文三,NUBMER:100", show(t.tokenize("浙江省杭州市西湖区文三路100号")));
        // Text with no recognised level becomes one UNKNOW token, and blank text yields no tokens.
        assertEquals("UNKNOW:某地", show(t.tokenize("某地")));
        assertTrue(t.tokenize(" ").getTokens().isEmpty());
    }

    @Test
    void tokenizeAllListsEverySplitAndTokenizePicksBest() {
        List<String> all = t.tokenizeAll("北京市朝阳区").stream().map(AddressTokenizerTest::show).collect(Collectors.toList());
        // Two candidate splits exist, and tokenize is expected to pick the first.
        assertEquals(List.of("CITY:北京,DISTRICT:朝阳", "DISTRICT:北京市朝阳"), all);
        assertEquals(all.get(0), show(t.tokenize("北京市朝阳区")));
        assertTrue(t.tokenizeAll(null).isEmpty());
    }

    @Test
    void indexSuppliesLevelsWithoutSuffix() {
        String q = "浙江杭州西湖区文三路100号";
        // Without the index, the suffix-less leading parts fold into the district token; with it
        // they get PROVINCE and CITY levels.
        assertEquals("DISTRICT:浙江杭州西湖,ROAD:文三,NUBMER:100", show(t.tokenize(q)));
        assertEquals("PROVINCE:浙江,CITY:杭州,DISTRICT:西湖,ROAD:文三,NUBMER:100", show(t.tokenize(q, index())));
    }

    @Test
    void matchesBestIndexedAddress() {
        AddressIndex<String> i = index();
        AddressIndexResult<String> r = t.match("杭州市余杭区文一西路969号", i);
        assertEquals(List.of("B"), values(r));
        assertEquals("B", r.getBestMatch(new Scorer("")));
        r = t.match("浙江省杭州市西湖区文三路", i);
        // A query without a number matches both entries on that road, and the scorer then decides
        // which one wins.
        assertEquals(List.of("A", "D"), values(r));
        assertEquals("D", r.getBestMatch(new Scorer("D")));
        assertEquals(List.of("A"), values(t.match("文三路100号", i)));
        // only fuzzy levels in common
        assertTrue(values(t.match("浙江省杭州市", i)).isEmpty());
        // With no indexed match, getBestMatch returns null.
        assertNull(t.match("北京市朝阳区", i).getBestMatch(new Scorer("")));
    }

    @Test
    void bestMatchBreaksTiesByIdCount() {
        Address a = t.tokenize("文三路");
        AddressIndexResult<String> r = new AddressIndexResult<>(a,
                List.of(Pair.of(a, "x1"), Pair.of(a, "y1"), Pair.of(a, "y2")));
        // All three score 1, so the tie goes to the id y, which two values share, and its first
        // value y1 wins.
        assertEquals("y1", r.getBestMatch(new Scorer("")));
        // A higher score outranks the id count.
        assertEquals("x1", r.getBestMatch(new Scorer("x1")));
    }
}
