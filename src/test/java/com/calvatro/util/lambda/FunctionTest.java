/*
 * Checks the static collection helpers in Function and the predicate factories in Filters. It
 * covers list and map forms of map, filter, reduce, foldLeft and flatMap, plus grouping,
 * generation, and the null rules each of them keeps. It also checks join and leftJoin, which pair
 * beans from two lists by the value of a named property and feed each pair to a two-argument
 * function.
 */
package com.calvatro.util.lambda;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FunctionTest {

    /**
     * Bean whose k property is the join key named "k" below. It is typed Object so that Integer
     * and Long keys can be mixed.
     */
    public static class B {
        private final Object k;
        private final String n;
        public B(Object k, String n) { this.k = k; this.n = n; }
        public Object getK() { return k; }
        public String getN() { return n; }
    }

    @Test
    void collectionHelpers() {
        List<Integer> xs = Arrays.asList(3, 1, 4, 1, 5);
        assertEquals(Arrays.asList(6, 2, 8, 2, 10), Function.map(xs, (Integer x) -> x * 2));
        assertEquals(Arrays.asList(4, 5), Function.filter(xs, Filters.gt(3)));
        assertEquals(14, Function.reduce(xs, (Integer a, Integer b) -> a + b));
        assertEquals("31415", Function.foldLeft(xs, "", (String s, Integer x) -> s + x));
        // A null result contributes nothing: 1 and 4 map to null, while 3 and 5 each give two
        // copies.
        assertEquals(Arrays.asList(3, 3, 5, 5), Function.flatMap(xs, (Integer x) -> x > 2 && x != 4 ? Arrays.asList(x, x) : null));
        // Elements are grouped by the function's result and keep their encounter order inside each
        // group. The expected string lists key 1 first, the key of the first element, 3.
        assertEquals("{1=[3, 1, 1, 5], 0=[4]}", Function.partation(xs, (Integer x) -> x % 2).toString());
        // Values are grouped by entry key. The null entry and the entry with a null value are
        // dropped, so a collects [1, 3].
        assertEquals("{a=[1, 3], b=[2]}", Function.entries(Arrays.asList(Function.entry("a", 1), Function.entry("b", 2),
                null, Function.entry("a", null), Function.entry("a", 3))).toString());
        assertEquals(Arrays.asList(0, 1, 4), Function.generate(3, (Integer i) -> i * i));
        // Pairs come out in left-list order: x (k=1) meets a, y (k=2) meets b.
        List<String> joined = Function.join(Arrays.asList(new B(1, "x"), new B(2, "y")), "k",
                Arrays.asList(new B(2, "b"), new B(1, "a")), "k", (B l, B r) -> l.getN() + r.getN());
        assertEquals(Arrays.asList("xa", "yb"), joined);
    }

    @Test
    void joinHandlesNullsAndRepeatedKeys() {
        List<B> left = Arrays.asList(new B(1, "p"), null, new B(null, "q"), new B(3, "r"), new B(2, "s"));
        List<B> right = Arrays.asList(new B(1, "a"), null, new B(null, "z"), new B(1, "b"), new B(2, "c"), new B(2L, "l"));
        FuncLRO<B, B, String> f = (l, r) -> l.getN() + (r == null ? "-" : r.getN());
        // Trace: p (1) matches a and b, giving pa and pb. The null element and q with its null key
        // are skipped, and r (3) has no partner. s (2) matches c but not l, whose key is the Long
        // 2, so keys are compared by equals, not by numeric value.
        assertEquals(Arrays.asList("pa", "pb", "sc"), Function.join(left, "k", right, "k", f));
        // leftJoin keeps each unmatched non-null left row with a null partner (q-, r-), but still
        // skips the null element.
        assertEquals(Arrays.asList("pa", "pb", "q-", "r-", "sc"), Function.leftJoin(left, "k", right, "k", f));
        // With no right list, every non-null left row gets a null partner.
        assertEquals(Arrays.asList("p-", "q-", "r-", "s-"), Function.leftJoin(left, "k", null, "k", f));
        assertTrue(Function.join(null, "k", right, "k", f).isEmpty());
        // A blank property name fails even when the left list is null, while the null list alone
        // gives an empty result above. So the names are checked before the null-list shortcut.
        assertThrows(IllegalArgumentException.class, () -> Function.join(null, " ", right, "k", f));
        assertThrows(IllegalArgumentException.class, () -> Function.leftJoin(left, "k", right, "", f));
    }

    @Test
    void nullRulesOfReduceFoldAndMapForms() {
        // Null elements are skipped: 2 + 3 = 5.
        assertEquals(5, Function.reduce(Arrays.asList(null, 2, 3), (Integer a, Integer b) -> a + b));
        // Trace: (1, 2) returns null, which clears the running value, so 7 starts afresh and is
        // the result.
        assertEquals(7, Function.reduce(Arrays.asList(1, 2, 7), (Integer a, Integer b) -> a < b ? null : a));
        assertNull(Function.reduce((List<Integer>) null, (Integer a, Integer b) -> a));
        // FuncIKV maps each element to a key/value entry collected into lists. The null entry
        // returned for 3 drops it.
        Map<String, List<Integer>> groups = Function.map(Arrays.asList(1, 2, 3, 4),
                (FuncIKV<Integer, String, Integer>) x -> x == 3 ? null : Function.entry(x % 2 == 0 ? "e" : "o", x));
        assertEquals("{o=[1], e=[2, 4]}", groups.toString());
        // Reduce runs per group: o holds only 1, and e gives 2 * 4 = 8.
        assertEquals("{o=1, e=8}", Function.reduce(groups, (Integer a, Integer b) -> a * b).toString());
        // Fold per group from seed 1: o is 1*10+1 = 11, and e is 1*10+2 = 12, then 12*10+4 = 124.
        assertEquals("{o=11, e=124}", Function.foldLeft(groups, 1, (Integer a, Integer b) -> a * 10 + b).toString());
        assertEquals("{e=[2, 4]}", Function.filter(groups, e -> e.getValue().size() > 1).toString());
        assertEquals(Arrays.asList("o1", "e2"), Function.map(groups, (Map.Entry<String, List<Integer>> e) -> e.getKey() + e.getValue().size()));
        assertEquals(Arrays.asList(1, 2, 4), Function.flatMap(groups, (Map.Entry<String, List<Integer>> e) -> e.getValue()));
        assertTrue(Function.filter((List<Integer>) null, Filters.gt(1)).isEmpty());
        // A null list or a negative count yields an empty list, not null.
        assertTrue(Function.generate(-1, (Integer i) -> i).isEmpty());
    }

    @Test
    void filterBoundsAndComparableEquality() {
        assertEquals(Arrays.asList(1, 2), Function.filter(Arrays.asList(1, 2, 3), Filters.lt(3)));
        assertEquals(Arrays.asList(1, 2, 3), Function.filter(Arrays.asList(1, 2, 3), Filters.le(3)));
        assertEquals(Arrays.asList(2, 3), Function.filter(Arrays.asList(1, 2, 3), Filters.ge(2)));
        // Comparable values compare with compareTo, so 1.0 equals 1.00 even though
        // BigDecimal.equals would say they differ. Lists are not Comparable, so equals decides.
        assertTrue(Filters.eq(new BigDecimal("1.0")).call(new BigDecimal("1.00")));
        assertFalse(Filters.ne(new BigDecimal("1.0")).call(new BigDecimal("1.00")));
        assertTrue(Filters.ne(Arrays.asList(1)).call(Arrays.asList(2)));
        assertFalse(Filters.eq(Arrays.asList(1)).call(Arrays.asList(2)));
        assertEquals(Arrays.asList(1, 3), Function.filter(Arrays.asList(1, 2, 3), Filters.in(Arrays.asList(3, 1))));
        assertEquals(Arrays.asList(2), Function.filter(Arrays.asList(1, 2, 3), Filters.ni(Arrays.asList(3, 1))));
        // A null collection matches nothing for in and everything for ni.
        assertFalse(Filters.in(null).call(1));
        assertTrue(Filters.ni(null).call(1));
        // Null bounds are refused when the filter is created, not when it is called.
        assertThrows(IllegalArgumentException.class, () -> Filters.eq(null));
        assertThrows(IllegalArgumentException.class, () -> Filters.ge(null));
    }
}
