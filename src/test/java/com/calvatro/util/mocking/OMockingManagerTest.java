/*
 * Checks OMockingManager, which creates a registered number of instances per class and fills each
 * @OMocking field by its rules: fixed value lists, prefixes with a format, numeric and date
 * ranges, null percentages, and joins that copy a field value from rows of another or the same
 * class. build creates every registered class and returns lists keyed by class. rebuild recreates
 * only the named classes while reusing rows already built for join targets. Unsupported field
 * types fail at registration; missing join classes, type mismatches and unknown join fields fail
 * later.
 */
package com.calvatro.util.mocking;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class OMockingManagerTest {

    public static class P {
        @OMocking Integer id;
        /**
         * A prefix is joined to a value formatted by "%05d", so each code reads A or B followed by
         * 00007 or 00042.
         */
        @OMocking(numberValues = {7, 42}, stringPrefixs = {"A", "B"}, stringFormat = "%05d") String code;
        /**
         * The range lower bound is inclusive and the upper exclusive, as the loop checks qty < 20.
         */
        @OMocking(numberRangeFrom = 10, numberRangeTo = 20) long qty;
        @OMocking(numberRangeFrom = 1, numberRangeTo = 2) double rate;
        /**
         * 2.6 written into an int field comes out as 3, rounded rather than truncated.
         */
        @OMocking(numberValues = {2.6}) int r;
        @OMocking(numberValues = {0.5}) BigDecimal big;
        @OMocking(dateFormat = "yyyy-MM-dd", dateRangeFrom = "2020-01-01", dateRangeTo = "2020-02-01") Date day;
        @OMocking(nullPercentage = 100) Long gone;
        public void setId(Integer v) { id = v; }
        public void setCode(String v) { code = v; }
        public void setQty(long v) { qty = v; }
        public void setRate(double v) { rate = v; }
        public void setR(int v) { r = v; }
        public void setBig(BigDecimal v) { big = v; }
        public void setDay(Date v) { day = v; }
        public void setGone(Long v) { gone = v; }
    }

    public static class C {
        @OMocking(joinClass = P.class, joinFieldName = "id") Integer pid;
        public void setPid(Integer v) { pid = v; }
    }

    public static class U {
        /**
         * With joinUnique, each P id may be used by at most one U row.
         */
        @OMocking(joinClass = P.class, joinFieldName = "id", joinUnique = true) Integer pid;
        public void setPid(Integer v) { pid = v; }
    }

    public static class H {
        /**
         * About half the H ids are null, and the unique join on HU must never draw one.
         */
        @OMocking(nullPercentage = 50) Integer id;
        public void setId(Integer v) { id = v; }
    }

    public static class HU {
        @OMocking(joinClass = H.class, joinFieldName = "id", joinUnique = true) Integer hid;
        public void setHid(Integer v) { hid = v; }
    }

    public static class S {
        @OMocking Integer id;
        /**
         * Self-join: up takes the id of another S row.
         */
        @OMocking(joinClass = S.class, joinFieldName = "id", nullPercentage = 1) Integer up;
        public void setId(Integer v) { id = v; }
        public void setUp(Integer v) { up = v; }
    }

    public static class S0 {
        @OMocking Integer id;
        /**
         * Same as S without a null percentage, so any null up comes only from the manager itself.
         */
        @OMocking(joinClass = S0.class, joinFieldName = "id") Integer up;
        public void setId(Integer v) { id = v; }
        public void setUp(Integer v) { up = v; }
    }

    public static class Bad {
        /**
         * boolean is not a supported field type, so registering Bad fails.
         */
        @OMocking boolean flag;
    }

    public static class M {
        /**
         * Joins an Integer field to P's int field r, which must fail with ClassCastException.
         */
        @OMocking(joinClass = P.class, joinFieldName = "r") Integer x;
        public void setX(Integer v) { x = v; }
    }

    public static class N {
        /**
         * The join names a field P does not have.
         */
        @OMocking(joinClass = P.class, joinFieldName = "nope") Integer x;
        public void setX(Integer v) { x = v; }
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> of(Map<Class<?>, List<Object>> m, Class<T> c) {
        return (List<T>) (List<?>) m.get(c);
    }

    static List<Integer> ids(List<P> ps) {
        return ps.stream().map(p -> p.id).collect(Collectors.toList());
    }

    @Test
    void buildsFieldsWithinTheirRulesAndJoins() throws Exception {
        OMockingManager m = new OMockingManager();
        m.registerType(P.class, 40);
        m.registerType(C.class, 30);
        Map<Class<?>, List<Object>> built = m.build();
        List<P> ps = of(built, P.class);
        assertEquals(40, ps.size());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date from = f.parse("2020-01-01"), to = f.parse("2020-02-01");
        for (int i = 0; i < 40; i++) {
            P p = ps.get(i);
            // Ids count up from 100000 in creation order.
            assertEquals(100000 + i, p.id);
            assertTrue(p.code.matches("[AB]000(07|42)"), p.code);
            assertTrue(p.qty >= 10 && p.qty < 20);
            assertTrue(p.rate >= 1 && p.rate < 2);
            assertEquals(3, p.r);
            assertEquals(0, new BigDecimal("0.5").compareTo(p.big));
            assertTrue(!p.day.before(from) && p.day.before(to), p.day.toString());
            assertNull(p.gone);
        }
        List<C> cs = of(built, C.class);
        assertEquals(30, cs.size());
        assertTrue(cs.stream().allMatch(c -> ids(ps).contains(c.pid)));
        List<P> again = of(m.rebuild(P.class), P.class);
        // Rebuilding P continues from 100040 instead of restarting, so the id counter survives
        // across builds.
        assertEquals(100040, again.get(0).id);
        assertEquals(100079, again.get(39).id);
    }

    @Test
    void uniqueJoinUsesEachTargetOnceAndFailsWhenExhausted() throws Exception {
        OMockingManager m = new OMockingManager(1, true);
        m.registerType(P.class, 8);
        m.registerType(U.class, 8);
        Map<Class<?>, List<Object>> built = m.build();
        List<Integer> pids = of(built, U.class).stream().map(u -> u.pid).sorted().collect(Collectors.toList());
        // Eight U rows over eight P rows must use every P id exactly once.
        assertEquals(ids(of(built, P.class)), pids);
        // Raising the count to 9 leaves only eight distinct targets, so the unique draw runs out
        // and fails.
        m.registerType(U.class, 9);
        assertThrows(UnsupportedOperationException.class, () -> m.rebuild(U.class));
    }

    @Test
    void rebuildOfUniqueJoinAloneDrawsAfresh() throws Exception {
        OMockingManager m = new OMockingManager();
        m.registerType(P.class, 5);
        m.registerType(U.class, 5);
        List<Integer> pids = ids(of(m.build(), P.class));
        // Rebuilding U alone draws again from all five P ids, so earlier draws are not held
        // against it.
        List<U> us = of(m.rebuild(U.class), U.class);
        assertEquals(pids, us.stream().map(u -> u.pid).sorted().collect(Collectors.toList()));
    }

    @Test
    void uniqueJoinSkipsTargetRowsWithoutValue() throws Exception {
        OMockingManager m = new OMockingManager();
        m.registerType(H.class, 20);
        List<Integer> ids = of(m.build(), H.class).stream().map(h -> h.id).filter(i -> i != null).sorted().collect(Collectors.toList());
        // HU gets exactly as many rows as there are non-null H ids. The rebuild is repeated 20
        // times, so an occasional null pick would show up.
        m.registerType(HU.class, ids.size());
        for (int i = 0; i < 20; i++) {
            assertEquals(ids, of(m.rebuild(HU.class), HU.class).stream().map(u -> u.hid).sorted().collect(Collectors.toList()));
        }
    }

    @Test
    void selfJoinPicksOnlyEarlierRows() throws Exception {
        OMockingManager m = new OMockingManager();
        m.registerType(S.class, 30);
        List<S> ss = of(m.build(), S.class);
        for (int i = 0; i < 30; i++) {
            Integer up = ss.get(i).up;
            // The first four rows never get a parent. Later rows may only point at a smaller id,
            // an earlier row.
            assertTrue(i < 4 ? up == null : up == null || up < ss.get(i).id);
        }
        m.registerType(S0.class, 10);
        List<S0> s0 = of(m.rebuild(S0.class), S0.class);
        // The first row has no earlier row to point at, so up stays null.
        assertNull(s0.get(0).up);
        assertTrue(s0.stream().allMatch(s -> s.up == null || s.up < s.id));
    }

    @Test
    void rejectsBadTypesAndJoins() throws Exception {
        assertThrows(UnsupportedOperationException.class, () -> new OMockingManager().registerType(Bad.class, 1));
        OMockingManager strict = new OMockingManager();
        strict.registerType(C.class, 3);
        // By default a join to an unregistered class fails at build; the false-constructed manager
        // leaves the join field null instead.
        assertThrows(ClassNotFoundException.class, strict::build);
        OMockingManager loose = new OMockingManager(false);
        loose.registerType(C.class, 3);
        assertTrue(of(loose.build(), C.class).stream().allMatch(c -> c.pid == null));
        OMockingManager m = new OMockingManager();
        m.registerType(P.class, 3);
        m.registerType(M.class, 3);
        m.registerType(N.class, 3);
        // rebuild accepts several classes at once.
        assertThrows(ClassCastException.class, () -> m.rebuild(P.class, M.class));
        assertThrows(NoSuchMethodException.class, () -> m.rebuild(N.class));
    }
}
