/*
 * Checks OneVarStat, which accumulates samples one at a time and reports count, mean, standard
 * deviation, minimum and maximum. It also checks a static test of whether every statistic in a
 * list or in a map's values has at least n samples.
 */
package com.calvatro.util.math;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;

class OneVarStatTest {

    private static OneVarStat of(double... xs) {
        OneVarStat s = new OneVarStat();
        for (double x : xs) {
            s.add(x);
        }
        return s;
    }

    @Test
    void meanAndStdDevOfKnownData() {
        OneVarStat s = of(2, 4, 4, 4, 5, 5, 7, 9);
        assertEquals(8, s.getN());
        assertEquals(5, s.getMean(), 1e-12);
        // Squared deviations from 5 sum to 32, and 32 / 8 = 4 gives 2, so the deviation divides by
        // n, not n - 1.
        assertEquals(2, s.getStdDev(), 1e-12);
        assertEquals(2, s.getMin());
        assertEquals(9, s.getMax());
        // add returns the count before the new sample: 8, although there are now 9.
        assertEquals(8, s.add(1));
    }

    @Test
    void negativeSamplesAndEmpty() {
        OneVarStat s = of(-3, -1);
        assertEquals(-3, s.getMin());
        assertEquals(-1, s.getMax());
        assertEquals(-2, s.getMean(), 1e-12);
        // Deviations of 1 each: 2 / 2 = 1.
        assertEquals(1, s.getStdDev(), 1e-12);
        OneVarStat empty = new OneVarStat();
        assertTrue(Double.isNaN(empty.getMean()));
        assertEquals("OneVarStat(no sample)", empty.toString());
        // Identical samples must give exactly 0, with no rounding residue.
        assertEquals(0, of(0.1, 0.1, 0.1).getStdDev());
    }

    @Test
    void allAtLeastNSamples() {
        OneVarStat one = of(1), two = of(1, 2);
        assertTrue(OneVarStat.allAtLeastNSamples(List.of(one, two), 1));
        assertFalse(OneVarStat.allAtLeastNSamples(List.of(one, two), 2));
        assertTrue(OneVarStat.allAtLeastNSamples(Map.of("a", two), 2));
        assertFalse(OneVarStat.allAtLeastNSamples(Map.of("a", two, "b", one), 2));
        // An empty collection passes for any n.
        assertTrue(OneVarStat.allAtLeastNSamples(List.of(), 5));
    }
}
