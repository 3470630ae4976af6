/*
 * Checks three renderings of millisecond durations in TimeUtils: every nonzero unit, one unit with
 * decimals, and units down to minutes only.
 */
package com.calvatro.util.date;

import static com.calvatro.util.date.TimeUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TimeUtilsTest {

    @Test
    void toTextBreaksDownByUnit() {
        // 90061001 ms is 86400000 + 3600000 + 60000 + 1000 + 1, one of each unit; units that are
        // zero are omitted.
        assertEquals("1d,1h,1m,1s,1ms", toText(90061001));
        assertEquals("1d,1ms", toText(86400001));
        assertEquals("2h", toText(7200000));
        assertEquals("", toText(0));
        assertEquals("-5ms", toText(-5));
    }

    @Test
    void spentTimeTextUsesOneUnit() {
        assertEquals("999ms", getSpentTimeText(999));
        assertEquals("1.5s", getSpentTimeText(1500));
        assertEquals("59.999s", getSpentTimeText(59999));
        assertEquals("1.5m", getSpentTimeText(90000));
        assertEquals("59.999m", getSpentTimeText(3599999));
        assertEquals("1.5h", getSpentTimeText(5400000));
        assertEquals("1.5d", getSpentTimeText(129600000));
    }

    @Test
    void toText2MinStopsAtMinutes() {
        assertEquals("1d,1h,1m", toText2Min(90061001));
        assertEquals("1h,1m", toText2Min(3690000));
        // Once hours appear, minutes are printed even when zero; below a minute only 0m remains,
        // and zero gives an empty string.
        assertEquals("1h,0m", toText2Min(3600500));
        assertEquals("0m", toText2Min(30000));
        assertEquals("2d", toText2Min(172800000));
        assertEquals("", toText2Min(0));
    }
}
