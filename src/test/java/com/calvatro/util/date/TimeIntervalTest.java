/*
 * Checks TimeInterval: intervals built a given number of days, weeks, months or years from a base
 * date, calendar differences against elapsed whole units, the days and hours an interval touches,
 * week starts that ignore the locale, and days across daylight-saving changes. Each test pins the
 * default time zone and locale, since both the parsing helper and the expected values depend on
 * them.
 */
package com.calvatro.util.date;

import static com.calvatro.util.date.TimeInterval.*;
import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TimeIntervalTest {

    /**
     * JUnit creates a fresh instance for each test, so these capture the defaults before setUp
     * changes them, and tearDown can restore them.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    @BeforeEach
    void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Locale.setDefault(Locale.US);
    }

    @AfterEach
    void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static Date d(String s) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
    }

    /**
     * Millisecond precision shows that each span ends at .999, the last instant before the next
     * unit.
     */
    private static void assertSpan(String from, String to, TimeInterval t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        assertEquals(from + " " + to, f.format(t.getFrom()) + " " + f.format(t.getTo()));
    }

    @Test
    void intervalsAroundABaseDate() throws Exception {
        TimeInterval day = newDayInterval(d("2024-01-31 15:00"), 1);
        // An offset of one from an afternoon on a month's last day gives the whole next day, from
        // midnight to the last millisecond.
        assertSpan("2024-02-01 00:00:00.000", "2024-02-01 23:59:59.999", day);
        // A built one-day span counts as one day, though it ends a millisecond short of the next
        // midnight.
        assertEquals(1, day.getDays());
        assertSpan("2023-12-31 00:00:00.000", "2023-12-31 23:59:59.999", newDayInterval(d("2024-01-01 08:00"), -1));
        TimeInterval week = newWeekInterval(d("2024-03-13 10:00"), 1, true);
        // With true, weeks run Monday to Sunday and offset 1 jumps to the following week; with
        // false they run Sunday to Saturday.
        assertSpan("2024-03-18 00:00:00.000", "2024-03-24 23:59:59.999", week);
        assertEquals(1, week.getWeeks());
        assertSpan("2024-03-10 00:00:00.000", "2024-03-16 23:59:59.999", newWeekInterval(d("2024-03-13 10:00"), 0, false));
        TimeInterval month = newMonthInterval(d("2024-03-31 10:00"), -1);
        // Going back a month from a 31st lands in a shorter month and ends on its real last day
        // rather than overflowing.
        assertSpan("2024-02-01 00:00:00.000", "2024-02-29 23:59:59.999", month);
        assertEquals(1, month.getMonthDifferences());
        assertSpan("2024-01-01 00:00:00.000", "2024-01-31 23:59:59.999", newMonthInterval(d("2023-12-15 10:00"), 1));
        TimeInterval year = newYearInterval(d("2023-06-01 10:00"), 1);
        assertSpan("2024-01-01 00:00:00.000", "2024-12-31 23:59:59.999", year);
        assertEquals(1, year.getYearDifferences());
        assertEquals(12, year.getMonthDifferences());
    }

    @Test
    void differencesAcrossMonthAndYearEnd() throws Exception {
        TimeInterval t = new TimeInterval(d("2023-11-30 22:30"), d("2024-02-01 01:00"));
        // Difference methods compare calendar fields, while getDays and getHours count whole
        // elapsed units. Elapsed time here is 62 days and 2.5 hours, so getDays is 62 and getHours
        // is 1490 (62 × 24 + 2), but 63 day boundaries and 1491 hour boundaries are crossed.
        assertEquals(1, t.getYearDifferences());
        assertEquals(3, t.getMonthDifferences());
        assertEquals(63, t.getDayDifferences());
        assertEquals(62, t.getDays());
        assertEquals(1491, t.getHourDifferences());
        assertEquals(1490, t.getHours());
        TimeInterval newYear = new TimeInterval(d("2023-12-31 23:00"), d("2024-01-01 01:00"));
        assertEquals(1, newYear.getYearDifferences());
        assertEquals(1, newYear.getDayDifferences());
        // Two hours spanning midnight at year end differ by one year and one day, yet they contain
        // no whole day.
        assertEquals(0, newYear.getDays());
        TimeInterval weeks = new TimeInterval(d("2024-03-11 10:00"), d("2024-03-24 10:00"));
        // From a Monday to the Sunday after next, one Monday-start week boundary is crossed but
        // two Sunday-start ones.
        assertEquals(1, weeks.getWeekDifferences(true));
        assertEquals(2, weeks.getWeekDifferences(false));
    }

    @Test
    void occurDaysAndHours() throws Exception {
        TimeInterval t = new TimeInterval(d("2023-12-30 23:00"), d("2024-01-02 00:30"));
        assertEquals(List.of("2023-12-30", "2023-12-31", "2024-01-01", "2024-01-02"),
                t.getOccurDays(new DateFormat("yyyy-MM-dd")));
        assertEquals(List.of("12/30", "12/31", "01/01", "01/02"), t.getOccurDays("MM/dd"));
        // The formatted lists include the end day, but the Date list stops before it: four strings
        // but three midnights.
        assertEquals(List.of(d("2023-12-30 00:00"), d("2023-12-31 00:00"), d("2024-01-01 00:00")), t.getOccurDays());
        TimeInterval sameDay = new TimeInterval(d("2024-01-01 10:59"), d("2024-01-01 12:00"));
        assertEquals(List.of("2024-01-01 00:00:00"), sameDay.getOccurDays(DateFormat.DEFAULT));
        assertEquals(List.of("2024-01-01 00:00:00"), sameDay.getOccurDays(""));
        assertTrue(sameDay.getOccurDays().isEmpty());
        // Hours include both the start hour and the end hour, in text and as Dates; an empty
        // pattern falls back to the default format.
        assertEquals(List.of("2024-01-01 10:00:00", "2024-01-01 11:00:00", "2024-01-01 12:00:00"),
                sameDay.getOccurHours(DateFormat.DEFAULT));
        assertEquals(List.of("10", "11", "12"), sameDay.getOccurHours("HH"));
        assertEquals(List.of(d("2024-01-01 10:00"), d("2024-01-01 11:00"), d("2024-01-01 12:00")), sameDay.getOccurHours());
        assertTrue(new TimeInterval(d("2024-01-02 00:00"), d("2024-01-01 00:00")).getOccurDays("MM/dd").isEmpty());
    }

    @Test
    void weeksStartOnTheDayAskedForWhateverTheLocale() throws Exception {
        assertSpan("2024-03-11 00:00:00.000", "2024-03-17 23:59:59.999", newWeekInterval(d("2024-03-17 10:00"), 0, true));
        // The UK calendar starts weeks on Monday, yet a Sunday-start week is still produced.
        Locale.setDefault(Locale.UK);
        assertSpan("2024-03-17 00:00:00.000", "2024-03-23 23:59:59.999", newWeekInterval(d("2024-03-17 10:00"), 0, false));
        assertEquals(0, new TimeInterval(d("2024-03-10 10:00"), d("2024-03-16 10:00")).getWeekDifferences(false));
    }

    @Test
    void daysAcrossDaylightSaving() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Spring forward makes this span 47 hours long, yet it still covers two calendar days.
        assertEquals(2, new TimeInterval(d("2024-03-09 12:00"), d("2024-03-11 12:00")).getDayDifferences());
        assertEquals(1, new TimeInterval(d("2024-03-03 10:00"), d("2024-03-10 10:00")).getWeekDifferences(false));
        TimeInterval fall = new TimeInterval(d("2024-11-02 12:00"), d("2024-11-05 12:00"));
        assertEquals(List.of("11/02", "11/03", "11/04", "11/05"), fall.getOccurDays("MM/dd"));
        // Fall back adds an hour, and the Date list still holds exactly one midnight for each day
        // before the end day.
        assertEquals(List.of(d("2024-11-02 00:00"), d("2024-11-03 00:00"), d("2024-11-04 00:00")), fall.getOccurDays());
    }
}
