/*
 * Checks LogMath, which stores values as logarithms in base LOG_BASE, converts them back, and adds
 * the linear values they stand for without leaving log form. LOG_ZERO and LOG_ONE are the log
 * images of 0 and 1.
 */
package com.calvatro.util.math;

import static com.calvatro.util.math.LogMath.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LogMathTest {

    @Test
    void addsInLogSpace() {
        assertEquals(Math.log(2) / Math.log(LOG_BASE), linearToLog(2), 0.01);
        // 2 + 3 computed in log space comes back as 5 within 5e-4.
        assertEquals(5, logToLinear(addAsLinear(linearToLog(2), linearToLog(3))), 5e-4);
        assertEquals(0.1208, logToLinear(gaussian(3, 1, 2)), 1e-3);
    }

    @Test
    void sumMatchesPlainArithmetic() {
        // Summing 1 to 100 from LOG_ZERO must land within 0.5 of 5050.
        float sum = LOG_ZERO;
        for (int i = 1; i <= 100; i++) {
            sum = addAsLinear(sum, linearToLog(i));
        }
        assertEquals(5050, logToLinear(sum), 0.5);
        assertEquals(addAsLinear(linearToLog(7), linearToLog(0.5)), addAsLinear(linearToLog(0.5), linearToLog(7)));
        // A term a millionth the size of the other is dropped entirely: the sum equals the log of
        // 1 exactly, in either order.
        assertEquals(linearToLog(1), addAsLinear(linearToLog(1e-6), linearToLog(1)));
        assertEquals(linearToLog(1), addAsLinear(linearToLog(1), linearToLog(1e-6)));
    }

    @Test
    void zeroAndLimits() {
        assertEquals(LOG_ZERO, linearToLog(0));
        assertEquals(0.0, logToLinear(LOG_ZERO));
        assertEquals(1.0, logToLinear(LOG_ONE));
        assertEquals(5f, addAsLinear(LOG_ZERO, 5f));
        // A huge log saturates at Double.MAX_VALUE instead of overflowing to infinity.
        assertEquals(Double.MAX_VALUE, logToLinear(1e8f));
        assertThrows(IllegalArgumentException.class, () -> linearToLog(-1));
    }
}
