/*
 * Checks CalendarHelper's month and day names, the Monday that starts a week, and ISO-8601 week
 * numbers, including weeks that cross a year end.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.millis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CalendarHelperTest {

    /**
     * Fixing UTC and US English makes the names English and the day boundaries UTC; both defaults
     * are JVM-wide and stay set after this class.
     */
    @BeforeAll
    static void fixZoneAndLocale() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    @Test
    void namesAndWeeks() {
        // Months are counted from 0 and days from 1 with 1 for Sunday, as in java.util.Calendar.
        assertEquals("January", CalendarHelper.getMonthName(0));
        assertEquals("December", CalendarHelper.getMonthName(11));
        assertEquals("Sunday", CalendarHelper.getDayName(1));
        assertEquals("Monday", CalendarHelper.getDayName(2));
        // A Thursday afternoon maps to the Monday three days earlier at the same time of day, not
        // to midnight.
        assertEquals(new Date(millis("2026-12-14T15:30:00Z")),
                CalendarHelper.getCalendarWeekStart(millis("2026-12-17T15:30:00Z")));
        assertEquals(51, CalendarHelper.getCalendarWeek(millis("2026-12-16T12:00:00Z")));
    }

    @Test
    void invalidIdsThrow() {
        // Ids outside 0 to 11 for months and 1 to 7 for days throw.
        assertThrows(RuntimeException.class, () -> CalendarHelper.getMonthName(12));
        assertThrows(RuntimeException.class, () -> CalendarHelper.getMonthName(-1));
        assertThrows(RuntimeException.class, () -> CalendarHelper.getDayName(0));
        assertThrows(RuntimeException.class, () -> CalendarHelper.getDayName(8));
    }

    @Test
    void mondayStaysAndIsoWeeksCrossYears() {
        long monday = millis("2026-12-14T08:00:00Z");
        assertEquals(new Date(monday), CalendarHelper.getCalendarWeekStart(monday));
        // A Sunday maps back six days to its Monday, across the year end if needed.
        assertEquals(new Date(millis("2026-12-28T08:00:00Z")),
                CalendarHelper.getCalendarWeekStart(millis("2027-01-03T08:00:00Z")));
        // ISO numbering puts a Friday at the start of January into week 53 of the year before, and
        // a Monday at the end of December into week 1.
        assertEquals(53, CalendarHelper.getCalendarWeek(millis("2021-01-01T12:00:00Z")));
        assertEquals(1, CalendarHelper.getCalendarWeek(millis("2024-12-30T12:00:00Z")));
    }
}
