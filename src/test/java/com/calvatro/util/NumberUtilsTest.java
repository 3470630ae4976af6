/*
 * Checks decimal rounding and flooring in NumberUtils, for negatives and for magnitudes beyond int
 * range, where 3000000000.5 floors to 3.0E9 and rounds up to 3000000001.
 */
package com.calvatro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumberUtilsTest {

    @Test
    void roundsAndFloors() {
        assertEquals(2.35, NumberUtils.round(2.346, 2));
        assertEquals(2.34, NumberUtils.floor(2.349, 2));
        // Floor moves toward negative infinity, so -2.341 becomes -2.35 rather than -2.34.
        assertEquals(-2.35, NumberUtils.floor(-2.341, 2));
    }

    @Test
    void handlesValuesBeyondIntRange() {
        assertEquals(3.0E9, NumberUtils.floor(3000000000.5, 0));
        assertEquals(3.000000001E9, NumberUtils.round(3000000000.5, 0));
    }
}
