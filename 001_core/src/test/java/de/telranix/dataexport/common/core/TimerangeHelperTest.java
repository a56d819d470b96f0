/*
 * Checks how TimerangeHelper splits a start and end time into slots per time base, each with an
 * id, name, header and inclusive millisecond bounds, and how setSlotsForCompare adds a shifted
 * compare range to each slot. Each createSlots call replaces the earlier slots, and boundaries
 * follow the default time zone, which the tests set to UTC or, for daylight saving, a European
 * zone. Further checks cover classifying a range as day, week, month, quarter or year, the report
 * type and offset of a configured period, minute sanitizing in nanoseconds and the debug log
 * lines.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.millis;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telranix.dataexport.common.core.TimerangeHelper.ReportType;
import de.telranix.dataexport.common.core.TimerangeHelper.TimeBase;
import de.telranix.dataexport.common.core.TimerangeHelper.TimerangeDataHolder;
import de.telranix.pasw.configuration.impl.TimePeriodConfigItem;
import de.telranix.pasw.time.configuration.api.TimeRange;
import de.telranix.pasw.time.core.api.Period;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TimerangeHelperTest {

    @BeforeAll
    static void fixZoneAndLocale() {
        // Day names, the "Week" label and all slot boundaries depend on these JVM-wide defaults.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
    }

    private static String slot(TimerangeDataHolder tdh) {
        // Start and end print as UTC instants, so the strings read the same whatever the default
        // zone.
        return tdh.m_Id + " " + tdh.m_Name + " " + tdh.m_Header + " " + Instant.ofEpochMilli(tdh.m_TrStart) + " "
                + Instant.ofEpochMilli(tdh.m_TrEnd);
    }

    private static List<String> names(TimerangeHelper helper) {
        return helper.m_Timeranges.stream().map(tdh -> tdh.m_Name).toList();
    }

    private static TimerangeHelper slots(TimeBase base, String start, String end) throws Exception {
        // The two-argument constructor takes start and end as epoch milliseconds.
        TimerangeHelper helper = new TimerangeHelper(millis(start), millis(end));
        helper.createSlotsByTimerange(base);
        return helper;
    }

    private static TimePeriodConfigItem timePeriod(Period period, int countBack, String start) {
        // Wraps a period, how many periods back, and a start instant into the configuration item
        // the static helpers read.
        return new TimePeriodConfigItem(new TimeRange(period, countBack, millis(start)));
    }

    @Test
    void daySlotsFromAPartialFirstDayToAClippedLastDay() throws Exception {
        TimerangeHelper helper = new TimerangeHelper(millis("2026-03-01T10:00:00Z"), millis("2026-03-04T12:00:00Z"));
        // The first slot begins at the range start mid-morning, middle slots cover whole days, and
        // the last ends at the range end at noon; full days end at 23:59:59.999, so ends are
        // inclusive. Name and header are the day of month, and ids count from 0.
        helper.createSlotsByDay();
        assertEquals(List.of(
                "0 1 1 2026-03-01T10:00:00Z 2026-03-01T23:59:59.999Z",
                "1 2 2 2026-03-02T00:00:00Z 2026-03-02T23:59:59.999Z",
                "2 3 3 2026-03-03T00:00:00Z 2026-03-03T23:59:59.999Z",
                "3 4 4 2026-03-04T00:00:00Z 2026-03-04T12:00:00Z"),
                helper.m_Timeranges.stream().map(TimerangeHelperTest::slot).toList());
        assertEquals(2, helper.getSlotByTimestamp(millis("2026-03-03T05:00:00Z")));
        // The range end itself belongs to the last slot, in line with inclusive ends.
        assertEquals(3, helper.getSlotByTimestamp(millis("2026-03-04T12:00:00Z")));
        // A time outside the range yields 0, the first slot's id.
        assertEquals(0, helper.getSlotByTimestamp(millis("2027-01-01T00:00:00Z")));
        // getEndForProv is the end in nanoseconds as an exclusive bound: the inclusive end
        // 23:59:59.999 plus one millisecond is the next midnight, times 1,000,000.
        assertEquals(millis("2026-03-02T00:00:00Z") * 1_000_000, helper.m_Timeranges.get(0).getEndForProv());
    }

    @Test
    void dayBoundariesStayOnTheWallClockAcrossDaylightSaving() throws Exception {
        // Europe/Berlin has a daylight-saving switch inside each range, so one day in each lasts
        // 23 or 25 hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            // Start 09:00 UTC is 10:00 local; every slot, including the short day of the switch,
            // ends at local 23:59:59.999 rather than after a fixed 24 hours.
            TimerangeHelper spring = new TimerangeHelper(millis("2026-03-28T09:00:00Z"), millis("2026-03-31T21:59:59.999Z"));
            spring.createSlotsByDay();
            assertEquals(List.of("28 2026-03-28T10:00 2026-03-28T23:59:59.999", "29 2026-03-29T00:00 2026-03-29T23:59:59.999",
                    "30 2026-03-30T00:00 2026-03-30T23:59:59.999", "31 2026-03-31T00:00 2026-03-31T23:59:59.999"),
                    localSlots(spring));
            TimerangeHelper autumn = new TimerangeHelper(millis("2026-10-24T22:00:00Z"), millis("2026-10-26T23:00:00Z"));
            // With day start hour 6 each slot runs from 06:00 to 05:59:59.999 local the next day
            // and is named after its start day; the first covers only local midnight to 06:00, the
            // middle one spans the 25-hour switch, and the last ends at the range end, local
            // midnight.
            autumn.createSlotsByDay(6);
            assertEquals(List.of("25 2026-10-25T00:00 2026-10-25T05:59:59.999", "25 2026-10-25T06:00 2026-10-26T05:59:59.999",
                    "26 2026-10-26T06:00 2026-10-27T00:00"), localSlots(autumn));
        } finally {
            // Restores the zone for the other tests even when an assertion fails.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        }
    }

    private static List<String> localSlots(TimerangeHelper helper) {
        // ZoneId.systemDefault follows TimeZone.setDefault, so local times use the zone set above.
        ZoneId zone = ZoneId.systemDefault();
        return helper.m_Timeranges.stream().map(tdh -> tdh.m_Name + " "
                + LocalDateTime.ofInstant(Instant.ofEpochMilli(tdh.m_TrStart), zone) + " "
                + LocalDateTime.ofInstant(Instant.ofEpochMilli(tdh.m_TrEnd), zone)).toList();
    }

    @Test
    void slotsForEveryTimeBase() throws Exception {
        TimerangeHelper quarter = slots(TimeBase.TimeBase_15_Min, "2026-03-02T10:07:00Z", "2026-03-02T10:50:00Z");
        // The first quarter-hour slot starts at the range start and is named "10:7" with unpadded
        // minutes; later slots begin on quarter boundaries, and the header is the hour.
        assertEquals(List.of("10:7", "10:15", "10:30", "10:45"), names(quarter));
        assertEquals(10, quarter.m_Timeranges.get(0).m_Header);
        assertEquals(List.of("10", "11", "12"),
                names(slots(TimeBase.TimeBase_1_Hour, "2026-03-02T10:20:00Z", "2026-03-02T12:30:00Z")));
        TimerangeHelper fourHours = slots(TimeBase.TimeBase_4_Hours, "2026-03-02T09:30:00Z", "2026-03-02T20:00:00Z");
        // Four-hour blocks begin at hours divisible by four, after a first slot from the range
        // start; the first header, 2, equals 9 divided by 4, rounded down.
        assertEquals(List.of("9", "12", "16"), names(fourHours));
        assertEquals(2, fourHours.m_Timeranges.get(0).m_Header);
        // Six-hour blocks begin at 12 and 18, after the first slot starting at 9:30.
        assertEquals(List.of("9", "12", "18"),
                names(slots(TimeBase.TimeBase_6_Hours, "2026-03-02T09:30:00Z", "2026-03-02T23:00:00Z")));
        // Week names put the ISO week number after the locale's "Week" label.
        assertEquals(List.of("Week 10", "Week 11", "Week 12"),
                names(slots(TimeBase.TimeBase_Week, "2026-03-04T00:00:00Z", "2026-03-18T12:00:00Z")));
        TimerangeHelper months = slots(TimeBase.TimeBase_Month, "2026-01-20T00:00:00Z", "2026-03-10T00:00:00Z");
        // The first month slot starts at the range start and later ones on the first of each
        // month; names and headers are 1-based month numbers.
        assertEquals(List.of(millis("2026-01-20T00:00:00Z"), millis("2026-02-01T00:00:00Z"),
                millis("2026-03-01T00:00:00Z")), months.m_Timeranges.stream().map(tdh -> tdh.m_TrStart).toList());
        assertEquals(List.of("1", "2", "3"), names(months));
        assertEquals(2, months.m_Timeranges.get(1).m_Header);
        TimerangeHelper years = slots(TimeBase.TimeBase_Year, "2025-06-15T00:00:00Z", "2027-03-01T00:00:00Z");
        // Year slots are named by the year, which is also the header.
        assertEquals(List.of("2025", "2026", "2027"), names(years));
        assertEquals(2026, years.m_Timeranges.get(1).m_Header);

        // With the third constructor argument false the same range and base give the names 11, 15
        // and 19 instead of 9, 12 and 16, each one hour below the following block start or the
        // range end.
        TimerangeHelper byEnd = new TimerangeHelper(millis("2026-03-02T09:30:00Z"), millis("2026-03-02T20:00:00Z"), false);
        byEnd.createSlotsBy4Hour();
        assertEquals(List.of("11", "15", "19"), names(byEnd));
    }

    @Test
    void startValuesAndEmptyRanges() throws Exception {
        TimerangeHelper helper = new TimerangeHelper(millis("2026-03-02T10:20:00Z"), millis("2026-03-02T10:50:00Z"));
        // A start hour of 24 lies outside a day and is refused with a message naming the value.
        Exception error = assertThrows(Exception.class, () -> helper.createSlotsByTimerange(TimeBase.TimeBase_Day, 24));
        assertTrue(error.getMessage().contains("Invalid value 24"));
        assertThrows(Exception.class, () -> helper.createSlotsBy4Hour(200));
        // Oversized four-hour starts and a week start of 0 are refused as well.
        assertThrows(Exception.class, () -> helper.createSlotsByWeek(0));

        // Creating hour slots replaces the earlier ones; the single slot ends at the range end,
        // not at the end of the hour.
        helper.createSlotsByHour();
        assertEquals(List.of("10"), names(helper));
        assertEquals(millis("2026-03-02T10:50:00Z"), helper.m_Timeranges.get(0).m_TrEnd);
        // With start minute 0 the first slot still begins at the range start, 10:20, before the
        // quarter boundaries.
        helper.createSlotsBy15Minutes(0);
        assertEquals(List.of("10:20", "10:30", "10:45"), names(helper));
        // With start minute 30 the hourly slots turn at half past: the first runs from 10:20 to
        // 10:29:59.999, the second from 10:30 to the range end, and both are named after hour 10.
        helper.createSlotsByTimerange(TimeBase.TimeBase_1_Hour, 30);
        assertEquals(List.of("10", "10"), names(helper));
        assertEquals(millis("2026-03-02T10:29:59.999Z"), helper.m_Timeranges.get(0).m_TrEnd);
    }

    @Test
    void compareSlotsShiftBackAndAreAppended() throws Exception {
        TimerangeHelper helper = new TimerangeHelper(millis("2026-03-01T10:00:00Z"), millis("2026-03-04T12:00:00Z"));
        helper.createSlotsByDay();
        // Each slot's compare range is the same span one day earlier, up to the given compare end.
        helper.setSlotsForCompare(TimeBase.TimeBase_Day, millis("2026-03-05T12:00:00Z"));
        TimerangeDataHolder first = helper.m_Timeranges.get(0);
        assertEquals(millis("2026-02-28T10:00:00Z"), first.m_TrCompStart);
        assertEquals(millis("2026-02-28T23:59:59.999Z"), first.m_TrCompEnd);
        // Four day slots become six because the compare range reaches past the shifted slots, and
        // slots are appended to hold the rest.
        assertEquals(6, helper.m_Timeranges.size());
        TimerangeDataHolder appended = helper.m_Timeranges.get(5);
        assertEquals(5, appended.m_Id);
        // An appended slot has no main range, so its start is 0, while its compare span runs from
        // one millisecond after the main range end to the compare end.
        assertEquals(0, appended.m_TrStart);
        assertEquals(millis("2026-03-04T12:00:00.001Z"), appended.m_TrCompStart);
        assertEquals(millis("2026-03-05T12:00:00Z"), appended.m_TrCompEnd);

        TimerangeHelper weeks = slots(TimeBase.TimeBase_Week, "2026-03-04T00:00:00Z", "2026-03-18T12:00:00Z");
        // The third argument shifts the compare range back two weeks instead of one; no slots are
        // appended here.
        weeks.setSlotsForCompare(TimeBase.TimeBase_Week, millis("2026-03-04T12:00:00Z"), 2);
        assertEquals(millis("2026-02-18T00:00:00Z"), weeks.m_Timeranges.get(0).m_TrCompStart);
        assertEquals(3, weeks.m_Timeranges.size());
    }

    @Test
    void monthAndYearCompareStopAtALaterStartDay() throws Exception {
        TimerangeHelper months = slots(TimeBase.TimeBase_Month, "2026-01-05T00:00:00Z", "2026-03-10T00:00:00Z");
        months.setSlotsForCompare(TimeBase.TimeBase_Month, millis("2026-02-10T00:00:00Z"));
        // A month-based compare shifts each slot one calendar month back, and the last slot's
        // compare end is cut at the given compare end.
        assertEquals(millis("2025-12-05T00:00:00Z"), months.m_Timeranges.get(0).m_TrCompStart);
        assertEquals(millis("2026-02-10T00:00:00Z"), months.m_Timeranges.get(2).m_TrCompEnd);

        TimerangeHelper late = slots(TimeBase.TimeBase_Month, "2026-01-20T00:00:00Z", "2026-03-10T00:00:00Z");
        late.setSlotsForCompare(TimeBase.TimeBase_Month, millis("2026-02-10T00:00:00Z"));
        // When the range starts on the 20th but the compare end falls on the 10th, the first
        // compare start stays 0 and no slot is appended.
        assertEquals(0, late.m_Timeranges.get(0).m_TrCompStart);
        assertEquals(3, late.m_Timeranges.size());

        TimerangeHelper years = slots(TimeBase.TimeBase_Year, "2025-06-15T00:00:00Z", "2027-03-01T00:00:00Z");
        years.setSlotsForCompare(TimeBase.TimeBase_Year, millis("2026-03-01T00:00:00Z"));
        // The year base behaves alike: a compare end earlier in the year leaves the first compare
        // end at 0.
        assertEquals(0, years.m_Timeranges.get(0).m_TrCompEnd);
    }

    @Test
    void timerangeKinds() throws Exception {
        // A year range must reach the year's last millisecond; ending a day earlier fails.
        assertTrue(new TimerangeHelper(millis("2026-01-01T00:00:00Z"), millis("2026-12-31T23:59:59.999Z")).isTimerangeYear());
        assertFalse(new TimerangeHelper(millis("2026-01-01T00:00:00Z"), millis("2026-12-30T23:59:59Z")).isTimerangeYear());
        // A quarter ending at 23:59:59 on its last day counts; a three-month range starting in a
        // quarter's middle month does not.
        assertTrue(new TimerangeHelper(millis("2026-07-01T00:00:00Z"), millis("2026-09-30T23:59:59Z")).isTimerangeQuarter());
        assertFalse(new TimerangeHelper(millis("2026-08-01T00:00:00Z"), millis("2026-10-31T23:59:59Z")).isTimerangeQuarter());
        // A month must cover its last day; this February has 28 days, so ending on the 27th falls
        // short.
        assertTrue(new TimerangeHelper(millis("2026-02-01T00:00:00Z"), millis("2026-02-28T23:59:59Z")).isTimerangeMonth());
        assertFalse(new TimerangeHelper(millis("2026-02-01T00:00:00Z"), millis("2026-02-27T23:59:59Z")).isTimerangeMonth());
        // A week runs Monday through Sunday; two weeks, or a start on Tuesday, do not count.
        assertTrue(new TimerangeHelper(millis("2026-12-14T00:00:00Z"), millis("2026-12-20T23:59:59Z")).isTimerangeWeek());
        assertFalse(new TimerangeHelper(millis("2026-12-14T00:00:00Z"), millis("2026-12-27T23:59:59Z")).isTimerangeWeek());
        assertFalse(new TimerangeHelper(millis("2026-12-15T00:00:00Z"), millis("2026-12-20T23:59:59Z")).isTimerangeWeek());
        // A day range must end on the day it starts.
        assertTrue(new TimerangeHelper(millis("2026-12-16T00:00:00Z"), millis("2026-12-16T23:59:59Z")).isTimerangeDay());
        assertFalse(new TimerangeHelper(millis("2026-12-16T00:00:00Z"), millis("2026-12-17T23:59:59Z")).isTimerangeDay());
    }

    @Test
    void weekAcrossAMonthOrYearBoundaryIsAWeek() throws Exception {
        // Month and year changes inside the range do not matter, only the Monday-to-Sunday span.
        assertTrue(new TimerangeHelper(millis("2026-09-28T00:00:00Z"), millis("2026-10-04T23:59:59Z")).isTimerangeWeek());
        assertTrue(new TimerangeHelper(millis("2025-12-29T00:00:00Z"), millis("2026-01-04T23:59:59Z")).isTimerangeWeek());
    }

    @Test
    void reportTypesAndOffsets() {
        // A day period counted 7 back is a week and 30 back a month, while 1 is a day.
        assertEquals(ReportType.WEEK, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Day, 7, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.MONTH, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Day, 30, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.DAY, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Day, 1, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.WEEK, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Week, 1, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.MONTH, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Month, 1, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.QUARTER, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Quarter, 1, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.YEAR, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Year, 1, "2026-01-01T00:00:00Z")));
        // A two-year period reports as YEAR and a missing period as UNDEFINED.
        assertEquals(ReportType.YEAR, TimerangeHelper.getReportTypeForTimeRange(timePeriod(Period.Biennial, 1, "2026-01-01T00:00:00Z")));
        assertEquals(ReportType.UNDEFINED, TimerangeHelper.getReportTypeForTimeRange(timePeriod(null, 1, "2026-01-01T00:00:00Z")));

        // A missing period counts as having an offset, while a day period starting at 10:00 does
        // not, so the hour is ignored for days.
        assertTrue(TimerangeHelper.hasTimerangeOffset(timePeriod(null, 1, "2026-01-01T00:00:00Z")));
        assertFalse(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Day, 1, "2026-01-01T10:00:00Z")));
        // Weeks, months, quarters and years have no offset only when they start at their unit's
        // natural start: a Monday, the first of a month, a quarter's first month, or the year's
        // first midnight; any shift, even half an hour, counts as an offset.
        assertFalse(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Week, 1, "2026-12-14T00:00:00Z")));
        assertTrue(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Week, 1, "2026-12-15T00:00:00Z")));
        assertFalse(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Month, 1, "2026-12-01T00:00:00Z")));
        assertTrue(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Month, 1, "2026-12-05T00:00:00Z")));
        assertFalse(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Quarter, 1, "2026-04-01T00:00:00Z")));
        assertTrue(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Quarter, 1, "2026-05-01T00:00:00Z")));
        assertFalse(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Year, 1, "2026-01-01T00:00:00Z")));
        assertTrue(TimerangeHelper.hasTimerangeOffset(timePeriod(Period.Year, 1, "2026-01-01T00:30:00Z")));
    }

    @Test
    void sanitizedDateAndDebugOutput() throws Exception {
        long ns = millis("2026-03-02T10:07:42.123Z") * 1_000_000 + 456_789;
        // Input and output are nanoseconds; seconds and smaller parts are dropped, so 10:07:42.123
        // plus 456,789 ns becomes 10:07:00.
        assertEquals(millis("2026-03-02T10:07:00Z") * 1_000_000, TimerangeHelper.getSanitizedDate(ns));

        List<String> lines = new ArrayList<>();
        // Collects the text of each logged message without level or timestamp.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                // formatMessage fills the record's parameters into its message text only.
                lines.add(new SimpleFormatter().formatMessage(record));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler attaches to the logger named after TimerangeHelper, where debug writes.
        Logger logger = Logger.getLogger(TimerangeHelper.class.getName());
        logger.addHandler(handler);
        try {
            TimerangeHelper helper = slots(TimeBase.TimeBase_1_Hour, "2026-03-02T10:20:00Z", "2026-03-02T11:30:00Z");
            helper.setSlotsForCompare(TimeBase.TimeBase_Day, millis("2026-03-01T11:30:00Z"));
            helper.debug();
        } finally {
            // Removing the handler in finally keeps it from collecting log output of other tests.
            logger.removeHandler(handler);
        }
        // One line per slot: name, id in brackets, the main range and, after a slash, the compare
        // range, each with milliseconds.
        assertEquals(List.of(
                "10 [0] 2026-03-02 10:20:00.000 - 2026-03-02 10:59:59.999 / 2026-03-01 10:20:00.000 - 2026-03-01 10:59:59.999",
                "11 [1] 2026-03-02 11:00:00.000 - 2026-03-02 11:30:00.000 / 2026-03-01 11:00:00.000 - 2026-03-01 11:30:00.000"),
                lines);
    }
}
