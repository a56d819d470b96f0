package de.telranix.dataexport.common.core;

import de.telranix.pasw.configuration.impl.TimePeriodConfigItem;
import de.telranix.pasw.time.configuration.api.TimeRange;
import de.telranix.pasw.time.core.api.Period;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Splits m_Start..m_End (epoch milliseconds) into consecutive slots aligned to a TimeBase. The
 * first slot runs from m_Start to the first aligned boundary, the rest are full steps, and the
 * last is clipped to m_End.
 */
public class TimerangeHelper {

    private final static int MILLISECOND_IN_NS = 1000000;  // 1ms in nanoseconds

    // Timerange constants
    private static final int TIMERANGE_15MIN            = 15;
    private static final int TIMERANGE_60MIN            = 60;
    private static final int TIMERANGE_240MIN           = 240;
    private static final int TIMERANGE_360MIN           = 360;
    private static final int TIMERANGE_1HOUR            = 1;
    private static final int TIMERANGE_4HOURS           = 4;
    private static final int TIMERANGE_6HOURS           = 6;
    private static final int TIMERANGE_24HOURS          = 24;
    private static final int TIMERANGE_1DAY             = 1;
    private static final int TIMERANGE_7DAYS            = 7;
    private static final int TIMERANGE_1MONTH           = 1;
    private static final int TIMERANGE_12MONTH          = 12;
    private static final int TIMERANGE_1YEAR            = 1;

    /**
     * Each base keeps the inclusive range of its startFrom value: 15_Min a modulus 0..15, 1_Hour a
     * minute 0..59, 4_Hours only 240, 6_Hours only 360, Day an hour 0..23, Week an ISO day 1..7,
     * Month a day 1..31, Year a month 1..12.
     */
    public enum TimeBase {
        TimeBase_15_Min(0, TIMERANGE_15MIN),
        TimeBase_1_Hour(0, TIMERANGE_60MIN - 1),
        TimeBase_4_Hours(TIMERANGE_240MIN, TIMERANGE_240MIN),
        TimeBase_6_Hours(TIMERANGE_360MIN, TIMERANGE_360MIN),
        TimeBase_Day(0, TIMERANGE_24HOURS - 1),
        TimeBase_Week(TIMERANGE_1DAY, TIMERANGE_7DAYS),
        TimeBase_Month(1,31),
        TimeBase_Year(TIMERANGE_1MONTH, TIMERANGE_12MONTH);


        private final int m_RangeStart;
        private final int m_RangeEnd;

        TimeBase(int start, int end) {
            m_RangeStart = start;
            m_RangeEnd = end;
        }

        /**
         * 
         * Check if the value is in TimeBase range
         * 
         * @param value
         * @return 
         */
        public boolean isValueInRange(int value) {
            return (value >= m_RangeStart && value <= m_RangeEnd);
        }
 
        /**
         * 
         * Calculate a start date from start
         * 
         * @param start start date
         * @param startFrom calculation day based on TimeBase 
         * @return date after calculation
         * @throws Exception 
         */
        public long getStartDate(long start, int startFrom) throws Exception {

            ZonedDateTime zdt = millisToZonedDateTime(start);

            switch (this) {
                case TimeBase_15_Min: {
                    zdt = zdt.truncatedTo(ChronoUnit.MINUTES);
                    // For 15-minute slots startFrom is a modulus, not a minute of the hour. 10:07
                    // with 15 gives 7 % 15 = 7 and diff 8, so the boundary is 10:15. An instant
                    // already on a boundary moves a full step, so 10:15 becomes 10:30. A modulus of
                    // 0 means no offset, the same as 15.
                    if (startFrom == 0) {
                        startFrom = TIMERANGE_15MIN;
                    }
                    int current = zdt.getMinute() % startFrom;
                    int diff = startFrom - current;
                    zdt = zdt.plusMinutes(diff);
                     break;
                }
                case TimeBase_1_Hour: {
                    zdt = zdt.truncatedTo(ChronoUnit.MINUTES);
                    int current = zdt.getMinute();
                    int diff = startFrom - current;
                    // Adding 60 keeps the boundary after the start. 10:20 with startFrom 0 gives
                    // -20 + 60 = 40, so 11:00; exactly 11:00 moves on to 12:00.
                    if(diff <= 0) {
                        diff += TIMERANGE_60MIN;
                    }
                    zdt = zdt.plusMinutes(diff);
                    break;
                }
                case TimeBase_4_Hours:
                case TimeBase_6_Hours: {
                    zdt = zdt.truncatedTo(ChronoUnit.MINUTES);
                    int minutes = zdt.getMinute();
                    // This counts wall-clock minutes since midnight, so 09:30 gives 570. With
                    // startFrom 240 that is 570 % 240 = 90 and diff 150, so the boundary is 12:00.
                    minutes += Duration.ofHours(zdt.getHour()).toMinutes();
                    int current = minutes % startFrom;
                    int diff = startFrom - current;
                    zdt = zdt.plusMinutes(diff);
                }
                break;
                case TimeBase_Day: {
                    zdt = zdt.truncatedTo(ChronoUnit.HOURS);
                    int current = zdt.getHour();
                    int diff = startFrom - current;
                    // A target hour at or before the current hour first moves to the next day,
                    // then sets the hour on the wall clock. 14:xx with startFrom 6 becomes the next
                    // day at 06:00, also across a daylight saving change.
                    if(diff <= 0) {
                        zdt = zdt.plusDays(1);
                    }
                    zdt = zdt.withHour(startFrom);
                    break;
                }
                case TimeBase_Week: {
                    zdt = zdt.truncatedTo(ChronoUnit.DAYS);
                    int current = zdt.getDayOfWeek().getValue();
                    int diff = startFrom - current;
                    // Days use ISO numbering, Monday 1 to Sunday 7. Wednesday with startFrom 1
                    // gives -2 + 7 = 5, which lands on the next Monday at 00:00.
                    if(diff <= 0) {
                        diff += TIMERANGE_7DAYS;
                    }
                    zdt = zdt.plusDays(diff);
                    break;
                }
                case TimeBase_Month: {
                    zdt = zdt.truncatedTo(ChronoUnit.DAYS);
                    int current = zdt.getDayOfMonth();
                    int diff = startFrom - current;
                    int lastDay = zdt.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();
                    // A day at or after startFrom, or the last day of a month shorter than
                    // startFrom, moves on to the next month. There the boundary is day startFrom,
                    // or the last day when the month is shorter. 20 January with startFrom 1 gives
                    // 1 February; 30 January with startFrom 30 gives 28 February, then 30 March.
                    if(diff <= 0 || current == lastDay) {
                        zdt = zdt.plusMonths(1);
                        lastDay = zdt.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();
                    }
                    zdt = zdt.withDayOfMonth(Math.min(startFrom, lastDay));
                    break;
                }
                case TimeBase_Year: {
                    zdt = zdt.truncatedTo(ChronoUnit.DAYS);
                    // The day is reset to the 1st before counting months, so the boundary is
                    // always the first of a month at 00:00. March with startFrom 1 gives -2 + 12 =
                    // 10, so 1 January of the next year.
                    zdt = zdt.withDayOfMonth(1);
                    int current = zdt.getMonthValue();
                    int diff = startFrom - current;
                    if(diff <= 0) {
                        diff += TIMERANGE_12MONTH;
                    }
                    zdt = zdt.plusMonths(diff);
                    break;
                }
                default:
                    throw new Exception("StartFrom.getStartDate: Unknown type");
           }
           return zonedDateTimeToMillis(zdt);
        }

        public int getRangeStart() {
            return m_RangeStart;
        }

        public int getRangeEnd() {
            return m_RangeEnd;
        }

    }

    /**
     * Every createSlotsBy call clears and refills this list. setSlotsForCompare writes compare
     * fields into it and may append compare-only slots.
     */
    public final List<TimerangeDataHolder> m_Timeranges;
    private final long m_Start;
    private final long m_End;
    private final boolean m_UseStart;
    private TimeBase m_TimeBase;
    private int m_StartFrom;

    public TimerangeHelper(long start, long end, boolean useStart) throws Exception {
        this.m_Start = start;
        this.m_End = end;
        this.m_Timeranges = new ArrayList<>();
        m_UseStart = useStart;
        // Year holds only until a slot-creating method runs. setSlotsForCompare uses this field
        // for the slots it appends.
        m_TimeBase = TimeBase.TimeBase_Year;
    }

    public TimerangeHelper(long start, long end) throws Exception {
        this(start, end, true);
    }

    private boolean isUseStart() {
        return m_UseStart;
    }


    /**
     * Main method for calculating Timerage slots. See TimeBase_XXX.getStartDate() for further details.
     *
     * @param tb TimeBase for calculating time slots
     * @param start Start Time start for calculating a further day of the slot
     * @param end End Time >end< for calculating last slot
     * @throws Exception
     */
    private void createSlots(TimeBase tb, long start, long end) throws Exception {
        // In case this slot has an end <= start, no slots can be provided

        ZonedDateTime zdtEnd = millisToZonedDateTime(end);
        ZonedDateTime slotStart = millisToZonedDateTime(start);

        // Ids continue from the list size because createFirstTimerange has already added slot 0.
        int id = m_Timeranges.size();


        // This base is kept so that setSlotsForCompare can append compare slots with the same step
        // size.
        m_TimeBase = tb;

        ZonedDateTime nextStart;

        // As long as we haven't reached the last slot yet
        while (zdtEnd.compareTo(slotStart) > 0) {

            // Steps use calendar arithmetic in the system zone, so day slots are wall-clock days,
            // not fixed 24-hour spans.
            nextStart = calcNext(slotStart, tb);

            // Slot ends are inclusive and lie 1 ms before the next start, matching millisecond
            // timestamps. The Prov getters add that millisecond back to give an exclusive end.
            ZonedDateTime slotEnd = nextStart.minusNanos(MILLISECOND_IN_NS);

            // Only the last slot is clipped to end, so it may be shorter than the TimeBase.
            if (zdtEnd.compareTo(slotEnd) < 0) {
                slotEnd = zdtEnd;
            }

            TimerangeDataHolder tdh = createTimerangeDataholder(tb, id, slotStart, slotEnd);

            m_Timeranges.add(tdh);
            id++;
            slotStart = nextStart;
        }
    }

    /**
     *
     * Return a created TimerangeDataHolder
     *
     * @param tb Timebase
     * @param id index of slot
     * @param start start of slot
     * @param end end of slot
     * @return TimerangeDataHolder
     */
    
    private TimerangeDataHolder createTimerangeDataholder(TimeBase tb, int id,  ZonedDateTime start, ZonedDateTime end) {
        TimerangeDataHolder tdh = new TimerangeDataHolder();
        tdh.m_TrStart = zonedDateTimeToMillis(start);
        tdh.m_TrEnd = zonedDateTimeToMillis(end);
        tdh.m_Id = id;

        // useStart picks whether labels come from the slot's start or its inclusive end. This
        // matters when a slot crosses a day, week or year.
        ZonedDateTime time = this.isUseStart() ? start : end;

        switch (tb) {
            case TimeBase_15_Min: {
                tdh.m_Name = String.format("%d:%d", time.getHour(), time.getMinute());
                tdh.m_Header = time.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                break;
            }
            case TimeBase_1_Hour: {
                tdh.m_Name = String.format("%d", time.getHour());
                tdh.m_Header = time.getHour();
                break;
            }
            case TimeBase_4_Hours: {
                tdh.m_Name = String.format("%d", time.getHour());
                // This maps ISO days to a Sunday-first count: Monday 1 becomes 2, Saturday 6
                // becomes 7, Sunday 7 becomes 1.
                tdh.m_Header = (time.getDayOfWeek().getValue() % TIMERANGE_7DAYS) + 1;
                break;
            }
            case TimeBase_6_Hours: {
                tdh.m_Name = String.format("%d", time.getHour());
                tdh.m_Header = (time.getDayOfWeek().getValue() % TIMERANGE_7DAYS) + 1;
                break;
            }
            case TimeBase_Day: {
                tdh.m_Name = String.format("%d", time.getDayOfMonth());
                tdh.m_Header = time.getDayOfMonth();
                break;
            }
            case TimeBase_Week: {
                tdh.m_Name = String.format("%s %d", Bundle.DataExportCommonCore_Timerange_WeekOfYear(), time.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
                tdh.m_Header = time.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                break;
            }
            case TimeBase_Month: {
                tdh.m_Name = String.format("%d", time.getMonthValue());
                tdh.m_Header = time.getMonthValue();
                break;
            }
            case TimeBase_Year: {
                tdh.m_Name = String.format("%d", time.getYear());
                tdh.m_Header = time.getYear();
                break;
            }
            default:
                break;
        }
        return tdh;
    }

    /**
     *
     * Create the first slot
     *
     * @param start Start timestamp
     * @param tb TimeBase to calculate the first slot
     * @param value Day to run the first slot
     * @return Last timestamp calculated
     * @throws Exception
     */

    private long createFirstTimerange(long start, TimeBase tb, int value) throws Exception {

        // First check if value is a valid day
        if(tb.isValueInRange(value) == false) {
            // An out-of-range startFrom is rejected before any date math is done.
            throw new Exception(String.format("TimerangeHelper.createFirstTimerange: Invalid value %s for startFrom %s. Value must be in range (%s,%s)",
                    value,
                    tb,
                    tb.getRangeStart(),
                    tb.getRangeEnd()));
        }

        // Create the first slot
        m_StartFrom = value;
        ZonedDateTime zdtStart = millisToZonedDateTime(start);
        long result = tb.getStartDate(start, value);
        // When m_End lies before the first boundary, the only slot runs from m_Start to m_End and
        // -1 tells the caller to stop.
        if(m_End < result ) {
            m_Timeranges.add(createTimerangeDataholder(tb, 0, zdtStart, millisToZonedDateTime(m_End)));
            m_TimeBase = tb;
            return -1;
        }
        // The first slot runs from the unaligned m_Start to 1 ms before the first aligned
        // boundary, and it always gets id 0.
        ZonedDateTime zdtEnd = millisToZonedDateTime(result - 1);
        TimerangeDataHolder tdh = createTimerangeDataholder(tb, 0, zdtStart, zdtEnd);
        m_Timeranges.add(tdh);

        return result;
    }

    /**
     *
     * Calculate start for next interval
     *
     * @param zdt start time
     * @param tb TimeBase
     * @return start of the next interval
     * @throws Exception
     */
    private ZonedDateTime calcNext(ZonedDateTime zdt, TimeBase tb) throws Exception {
        ZonedDateTime result = null;
        switch(tb) {
        case TimeBase_15_Min:
            result = zdt.plusMinutes(TIMERANGE_15MIN);
            break;

        case TimeBase_1_Hour:
            result = zdt.plusHours(TIMERANGE_1HOUR);
            break;

        case TimeBase_4_Hours:
            result = zdt.plusHours(TIMERANGE_4HOURS);
            break;

        case TimeBase_6_Hours:
            result = zdt.plusHours(TIMERANGE_6HOURS);
            break;

        case TimeBase_Day:
            result = zdt.plusDays(TIMERANGE_1DAY);
            break;

        case TimeBase_Week:
            result = zdt.plusDays(TIMERANGE_7DAYS);
            break;

        case TimeBase_Month:
            // The next boundary on the start day, so that a shorter month does not move later ones.
            result = millisToZonedDateTime(tb.getStartDate(zonedDateTimeToMillis(zdt), m_StartFrom));
            break;

        case TimeBase_Year:
            result = zdt.plusYears(TIMERANGE_1YEAR);
            break;

        default:
            throw new Exception("Timerangehelper.calcNext: Undefined TimeBase " + tb);
        }

        return result;
    }


    // region createSlotsByTimerange


    /**
     *
     * Create slots for defined TimeBase
     *
     * @param tb TimeBase to create
     * @throws Exception
     */

    public void createSlotsByTimerange(TimeBase tb) throws Exception {
        switch (tb) {
            case TimeBase_15_Min:
                createSlotsBy15Minutes();
                break;

            case TimeBase_1_Hour:
                createSlotsByHour();
                break;

            case TimeBase_4_Hours:
                createSlotsBy4Hour();
                break;

            case TimeBase_6_Hours:
                createSlotsBy6Hour();
                break;

            case TimeBase_Day:
                createSlotsByDay();
                break;

            case TimeBase_Week:
                createSlotsByWeek();
                break;

            case TimeBase_Month:
                createSlotsByMonth();
                break;

            case TimeBase_Year:
                createSlotsByYear();
                break;

            default:
                throw new Exception("Invalid Timebase: " + tb);
        }
    }

    /**
     *
     * @param tb
     * @param startPoint
     * @throws Exception
     */
    public void createSlotsByTimerange(TimeBase tb, int startPoint) throws Exception {
        switch (tb) {
            case TimeBase_15_Min:
                createSlotsBy15Minutes(startPoint);
                break;

            case TimeBase_1_Hour:
                createSlotsByHour(startPoint);
                break;

            case TimeBase_4_Hours:
                createSlotsBy4Hour(startPoint);
                break;

            case TimeBase_6_Hours:
                createSlotsBy6Hour(startPoint);
                break;

            case TimeBase_Day:
                createSlotsByDay(startPoint);
                break;

            case TimeBase_Week:
                createSlotsByWeek(startPoint);
                break;

            case TimeBase_Month:
                createSlotsByMonth(startPoint);
                break;

            case TimeBase_Year:
                createSlotsByYear(startPoint);
                break;

            default:
                throw new Exception("Invalid Timebase: " + tb);
        }
    }

    /**
     * 
     * Get the slot Index by timestamp
     * 
     * @param ms milliseconds (timestamp)
     * @return index of slot
     */
    
    public int getSlotByTimestamp(long ms) {
        int iter = 0;
        for(TimerangeDataHolder tdh: m_Timeranges) {
            // Both bounds are inclusive because slot ends lie 1 ms before the next start. The
            // first matching slot wins.
            if(ms >= tdh.m_TrStart && ms <= tdh.m_TrEnd) {
                return iter;
            }
            iter ++;
        }
        // 0 is also the index of the first slot, so a miss cannot be told apart from a hit on slot
        // 0.
        return 0; // no slot found -> return 0
    }


    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;Time.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsBy15Minutes() throws Exception {
        // Using 15 as the modulus aligns slots to quarter hours.
        createSlotsBy15Minutes(TIMERANGE_15MIN);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater.
     *
     * @param minutes minutes to calculate slots, depending on TimeBase.
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsBy15Minutes(int minutes) throws Exception {

        m_Timeranges.clear();

        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_15_Min, minutes);
        if(internalStart == -1) return;

        createSlots(TimeBase.TimeBase_15_Min, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;Hour.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByHour() throws Exception {
        // Minute 0 aligns slots to full hours.
        createSlotsByHour(0);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater.
     *
     * @param minutes minutes to calculate slots, depending on TimeBase.
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByHour(int minutes) throws Exception {

        m_Timeranges.clear();

        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_1_Hour, minutes);
        if(internalStart == -1) return;

        createSlots(TimeBase.TimeBase_1_Hour, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;4 Hours.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsBy4Hour() throws Exception {
        createSlotsBy4Hour(TIMERANGE_240MIN);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater (in minutes).
     *
     * @param minutes minutes to calculate slots, depending on TimeBase.
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsBy4Hour(int minutes) throws Exception {

        m_Timeranges.clear();

        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_4_Hours, minutes );
        if(internalStart == -1) return;

        createSlots(TimeBase.TimeBase_4_Hours, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;6 Hours.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsBy6Hour() throws Exception {
        createSlotsBy6Hour(TIMERANGE_360MIN);
    }

    public void createSlotsBy6Hour(int minutes) throws Exception {

        m_Timeranges.clear();
        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_6_Hours, minutes);
        if(internalStart == -1) return;
        createSlots(TimeBase.TimeBase_6_Hours, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByDay() throws Exception {
        createSlotsByDay(0);
    }
    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater (starting hour).
     *
     * @param startHour Starting hour to check, can be 0...23
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByDay(int startHour) throws Exception {

        m_Timeranges.clear();

        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_Day, startHour);
        if(internalStart == -1) return;

        createSlots(TimeBase.TimeBase_Day, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End, starting on monday.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByWeek() throws Exception {
        createSlotsByWeek(1);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater (starting day).
     *
     * @param startDay Starting day to check. The values are 1(DayOfWeek.Monday)...7(DayOfWeek.Sunday)
     * @throws Exception if the start value is not in range of the TimeBase.
     */
    public void createSlotsByWeek(int startDay) throws Exception {

        m_Timeranges.clear();
        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_Week, startDay);
        if(internalStart == -1) return;
        createSlots(TimeBase.TimeBase_Week, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End, starting on the first day of month.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByMonth() throws Exception {
        createSlotsByMonth(1);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater (starting day).
     *
     * @param startDay Starting day to check. The values are 1...31.
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByMonth(int startDay) throws Exception {

        m_Timeranges.clear();

        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_Month, startDay);
        if(internalStart == -1) return;
        createSlots(TimeBase.TimeBase_Month, internalStart, m_End);
    }

    /**
     * Create Timerange slots from m_Start/m_End, starting in January.
     *
     * @throws Exception if the start value is not in range of the TimeBase.
     */

    public void createSlotsByYear() throws Exception {
        createSlotsByYear(1);
    }

    /**
     * Create Timerange slots from m_Start/m_End &lsaquo;paramater (starting month 1...12).
     *
     * @param startMonth Starting month to check. The values are 1(January)...12(December).
     * @throws Exception if the start value is not in range of the TimeBase.
     */
    public void createSlotsByYear(int startMonth) throws Exception {

        m_Timeranges.clear();
        long internalStart = createFirstTimerange(m_Start, TimeBase.TimeBase_Year, startMonth);
        if(internalStart == -1) return;
        createSlots(TimeBase.TimeBase_Year, internalStart, m_End);
    }


    // endregion


    //region Timerange special cases

    /**
     * Checks if m_Start/m_End is a year timerange, i.e. 01.01.2010 00h-0s till 31.12.2010 23:59:59
     * @return true if m_Start/m_End is a year timerange, else false
     */

    public boolean isTimerangeYear()
    {
        ZonedDateTime zdt1 = millisToZonedDateTime(m_Start);
        ZonedDateTime zdt2 = millisToZonedDateTime(m_End);

        // These checks stop at seconds, so 23:59:59.000 and 23:59:59.999 both match.
        return(zdt1.getYear() == zdt2.getYear() &&
              (zdt1.getMonthValue() == Month.JANUARY.getValue() &&
               zdt1.getDayOfMonth() == 1 &&
               zdt1.getHour() == 0 &&
               zdt1.getMinute() == 0 &&
               zdt1.getSecond() == 0) &&
              (zdt2.getMonthValue() == Month.DECEMBER.getValue() &&
               zdt2.getDayOfMonth() == Month.DECEMBER.maxLength() &&
               zdt2.getHour() == 23 &&
               zdt2.getMinute() == 59 &&
               zdt2.getSecond() == 59));
    }


    /**
     * Checks if m_Start/m_End is a quarter timerange, i.e. 01.07.2010 00h-0s till 30.09.2010 23:59:59
     * @return true if m_Start/m_End is a quater timerange, else falsee
     */

    public boolean isTimerangeQuarter()
    {
        ZonedDateTime zdt1 = millisToZonedDateTime(m_Start);
        ZonedDateTime zdt2 = millisToZonedDateTime(m_End);
        int lastDay2 = zdt2.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();

        // The start month must be January, April, July or October, since (month - 1) % 3 is 0 only
        // for those. The end must fall two months later, on that month's last day.
        return(zdt1.getYear() == zdt2.getYear() && ((zdt1.getMonthValue()-1) % 3) == 0 &&
                zdt1.getDayOfMonth() == 1 &&
                zdt1.getHour() == 0 &&
                zdt1.getMinute() == 0 &&
                zdt1.getSecond() == 0) &&
               (zdt1.getMonthValue() + 2 == zdt2.getMonthValue() &&
                zdt2.getDayOfMonth() == lastDay2 &&
                zdt2.getHour() == 23 &&
                zdt2.getMinute() == 59 &&
                zdt2.getSecond() == 59);
    }


    /**
     * Checks if m_Start/m_End is a month timerange, i.e. 01.08.2010 00h-0s till 31.08.2010 23:59:59
     * @return true if m_Start/m_End is a month timerange, else false
     */

    public boolean isTimerangeMonth()
    {
        ZonedDateTime zdt1 = millisToZonedDateTime(m_Start);
        ZonedDateTime zdt2 = millisToZonedDateTime(m_End);
        int lastDay2 = zdt2.with(TemporalAdjusters.lastDayOfMonth()).getDayOfMonth();

        return(zdt1.getYear() == zdt2.getYear() &&
               zdt1.getMonthValue() == zdt2.getMonthValue() &&
               zdt1.getDayOfMonth() == 1 &&
               zdt1.getHour() == 0 &&
               zdt1.getMinute() == 0 &&
               zdt1.getSecond() == 0) &&
              (zdt2.getDayOfMonth() == lastDay2 &&
               zdt2.getHour() == 23 &&
               zdt2.getMinute() == 59 &&
               zdt2.getSecond() == 59);
    }

    /**
     * Checks if m_Start/m_End is a week timerange, i.e. monday 00h-0s till sunday 23:59:59
     * @return true if m_Start/m_End is a week timerange, else false
     */

    public boolean isTimerangeWeek()
    {
        ZonedDateTime ldt1 = millisToZonedDateTime(m_Start);
        ZonedDateTime ldt2 = millisToZonedDateTime(m_End);
        int week1 = ldt1.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
        int week2 = ldt2.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);

        // Start and end must lie in the same ISO week of the same week-based year, so a
        // Monday-to-Sunday span may cross a month or year boundary.
        return(ldt1.get(IsoFields.WEEK_BASED_YEAR) == ldt2.get(IsoFields.WEEK_BASED_YEAR) &&
               week1 == week2 &&
               ldt1.getDayOfWeek() == DayOfWeek.MONDAY &&
               ldt1.getHour() == 0 &&
               ldt1.getMinute() == 0 &&
               ldt1.getSecond() == 0) &&
              (ldt2.getDayOfWeek() == DayOfWeek.SUNDAY &&
               ldt2.getHour() == 23 &&
               ldt2.getMinute() == 59 &&
               ldt2.getSecond() == 59);
    }

    /**
     * Checks if m_Start/m_End is a day timerange
     * @return true if m_Start/m_End is a day timerange, else false
     */

    public boolean isTimerangeDay()
    {
        ZonedDateTime ldt1 = millisToZonedDateTime(m_Start);
        ZonedDateTime ldt2 = millisToZonedDateTime(m_End);

        return(ldt1.getYear() == ldt2.getYear() &&
               ldt1.getDayOfYear() == ldt2.getDayOfYear() &&
               ldt1.getHour() == 0 &&
               ldt1.getMinute() == 0 &&
               ldt1.getSecond() == 0) &&
              (ldt2.getHour() == 23 &&
               ldt2.getMinute() == 59 &&
               ldt2.getSecond() == 59);
    }

    public class ReportType {

        public static final int UNDEFINED = 0;
        public static final int DAY       = 1;
        public static final int WEEK      = 2;
        public static final int MONTH     = 3;
        public static final int QUARTER   = 4;
        public static final int YEAR      = 5;
    }

   /**
    * Returns the report type for given time period configuration item
    *
    * @param cfgTimeperiod time period configuration item to be check
    *
    * @return the report type value for the given time period configuration item
    */

    public static int getReportTypeForTimeRange(TimePeriodConfigItem cfgTimeperiod)
    {
        int reportType = ReportType.UNDEFINED;

        // The cast assumes the selected value is a TimeRange; any other type throws
        // ClassCastException.
        TimeRange tr = (TimeRange)cfgTimeperiod.getSelectedTimeRange().getValue();
        Period period = tr.getPeriod();

        if (period == null) {
            reportType = ReportType.UNDEFINED;
        } else {
            switch (period) {
                case Day:
                    // A day-based range counted back 7 or 30 days is reported as a week or a
                    // month. Any other count stays DAY.
                    switch(tr.getPeriodsToCountBack()) {
                        case 7:
                            reportType = ReportType.WEEK;
                            break;

                        case 30:
                            reportType = ReportType.MONTH;
                            break;

                        default:
                            reportType = ReportType.DAY;
                            break;
                    }
                    break;

                case Week:
                    reportType = ReportType.WEEK;
                    break;

                case Month:
                    reportType = ReportType.MONTH;
                    break;

                case Quarter:
                    reportType = ReportType.QUARTER;
                    break;

                case Year:
                // Biennial ranges are reported as YEAR.
                case Biennial:
                    reportType = ReportType.YEAR;
                    break;

                default:
                    reportType = ReportType.UNDEFINED;
                    break;
            }
        }
        return reportType;
    }



        /**
     * Checks if given time range configuration item has a time start offset. E.g. there would be
     * no offset if the time range starts on the first day of a month at 00:00. If e.g. the month
     * starts on 05.05. at 00:00, there is a day offset of 4 days.
     *
     * @param timeRangeCfg time range configuration item to be checked
     *
     * @return true if given time range item has a time start offset, else false
     */

    public static boolean hasTimerangeOffset(TimePeriodConfigItem timeRangeCfg)
    {
        boolean retVal = false;

        // get start timestamp in nanoseconds

        int reportType = getReportTypeForTimeRange(timeRangeCfg);
        // calculateStartTime is in nanoseconds, so dividing by MILLISECOND_IN_NS gives the epoch
        // milliseconds that millisToZonedDateTime expects.
        ZonedDateTime ldtStart = millisToZonedDateTime(timeRangeCfg.calculateStartTime() / MILLISECOND_IN_NS);

        // check timerange depending on report type

        switch (reportType)
        {
            // An undefined report type always counts as having an offset. DAY has no case and
            // always yields false. No case checks seconds.
            case ReportType.UNDEFINED:
                retVal = true;
                break;

            case ReportType.WEEK:
                retVal = (ldtStart.getDayOfWeek() != DayOfWeek.MONDAY ||
                          ldtStart.getHour() > 0 ||
                          ldtStart.getMinute() > 0);
                break;

            case ReportType.MONTH:
                retVal = (ldtStart.getDayOfMonth() > 1 ||
                          ldtStart.getHour() > 0 ||
                          ldtStart.getMinute() > 0);
                break;

            case ReportType.QUARTER:
                // A start of 5 May 00:00 has day 5 > 1, so the result is true; 1 April 00:00
                // yields false.
                retVal = (ldtStart.getDayOfMonth() > 1 ||
                         ((ldtStart.getMonthValue() - 1) % 3) > 0 ||
                          ldtStart.getHour() > 0 ||
                          ldtStart.getMinute() > 0);
                break;

            case ReportType.YEAR:
                retVal = (ldtStart.getDayOfMonth() > 1 ||
                          ldtStart.getMonthValue() != Month.JANUARY.getValue() ||
                          ldtStart.getHour() > 0 ||
                          ldtStart.getMinute() > 0);
                break;
        }
        return retVal;
    }


    //endregion


    // region utiliity methods

    private static ZonedDateTime millisToZonedDateTime(long millis) {
        // Every conversion uses the JVM default zone, so the same milliseconds give different
        // boundaries and labels on hosts in other zones.
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }

    private static long zonedDateTimeToMillis(ZonedDateTime zdt) {
        return zdt.toInstant().toEpochMilli();
    }

    public static long getSanitizedDate(long ns) {
        // Convert nanoseconds to milliseconds and truncate the time to the start of its minute
        ZonedDateTime zdt = millisToZonedDateTime(ns / MILLISECOND_IN_NS);
        zdt = zdt.truncatedTo(ChronoUnit.MINUTES);
        // Example: 10:07:42.123456789 in ns loses its sub-millisecond digits in the division, is
        // cut to 10:07:00.000, and is returned in ns again.
        return zdt.toInstant().toEpochMilli() * MILLISECOND_IN_NS; // milliseconds to nanoseconds
    }
    // end region

    public void debug() {

        DateTimeFormatter sdf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

        for (TimerangeDataHolder tdh : m_Timeranges) {
            ZonedDateTime start = millisToZonedDateTime(tdh.m_TrStart);
            ZonedDateTime end = millisToZonedDateTime(tdh.m_TrEnd);
            // Compare fields that are both 0 mark a slot without a compare range.
            if(tdh.m_TrCompStart == 0 && tdh.m_TrCompEnd == 0) {

                Logger.getLogger(TimerangeHelper.class.getName()).log(Level.WARNING, "{0} [{1}] {2} - {3}", new Object[]{
                    tdh.m_Name,
                    tdh.m_Id,
                    start.format(sdf),
                    end.format(sdf)});

            } else {
                ZonedDateTime compStart = millisToZonedDateTime(tdh.m_TrCompStart);
                ZonedDateTime compEnd = millisToZonedDateTime(tdh.m_TrCompEnd);
                Logger.getLogger(TimerangeHelper.class.getName()).log(Level.WARNING, "{0} [{1}] {2} - {3} / {4} - {5}", new Object[]{
                    tdh.m_Name,
                    tdh.m_Id,
                    start.format(sdf),
                    end.format(sdf),
                    compStart.format(sdf),
                    compEnd.format(sdf)});
            }
        }
    }



    public void setSlotsForCompare(TimeBase tb, long end) throws Exception {

        // Compare against the previous interval of the TimeBase
        setSlotsForCompare(tb, end, 1);
    }

    /**
     * end is in epoch milliseconds. offset counts whole units of tb (days, weeks, months or years)
     * to shift back.
     */
    public void setSlotsForCompare(TimeBase tb, long end, long offset) throws Exception {

        ZonedDateTime slotStart;
        ZonedDateTime slotEnd;
        
        boolean differentNumberTR = false;

        for(TimerangeDataHolder tdh: m_Timeranges) {

            ZonedDateTime trCompareEnd = millisToZonedDateTime(end);
            ZonedDateTime trStart = millisToZonedDateTime(tdh.m_TrStart);
            ZonedDateTime trEnd = millisToZonedDateTime(tdh.m_TrEnd);

            switch (tb) {
                case TimeBase_Day:
                    slotStart = trStart.minusDays(offset);
                    slotEnd = trEnd.minusDays(offset);
                    break;

                case TimeBase_Week:
                    slotStart = trStart.minusWeeks(offset);
                    slotEnd = trEnd.minusWeeks(offset);
                    break;

                case TimeBase_Month:
                    slotStart = trStart.minusMonths(offset);
                    slotEnd = trEnd.minusMonths(offset);
                    // Month and Year stop at the first slot whose start day lies after the compare
                    // end's day. That slot and all later ones keep their compare fields at 0, and
                    // nothing is appended. Day and Week never stop early.
                    differentNumberTR = trCompareEnd.getDayOfMonth() < trStart.getDayOfMonth();
                    break;

                case TimeBase_Year:
                    slotStart = trStart.minusYears(offset);
                    slotEnd = trEnd.minusYears(offset);
                    differentNumberTR = trCompareEnd.getDayOfYear() < trStart.getDayOfYear();
                    break;

                default:
                    // Any other TimeBase shifts by whole years, like Year.
                    slotStart = trStart.minusYears(offset);
                    slotEnd = trEnd.minusYears(offset);
                    differentNumberTR = trCompareEnd.getDayOfYear() < trStart.getDayOfYear();
                    break;
            }

            if (differentNumberTR) {
                // Compare Range is shorter than the last TR, we can exit here ...
                return;
            }
            tdh.m_TrCompStart = zonedDateTimeToMillis(slotStart);
            tdh.m_TrCompEnd = zonedDateTimeToMillis(slotEnd);
        }

        // At least one slot is needed: on an empty list this get throws IndexOutOfBoundsException.
        // lastEnd is the shifted, inclusive end of the last slot.
        long lastEnd = m_Timeranges.get(m_Timeranges.size()-1).m_TrCompEnd;
        
        // If end of compare is not the end of slot, we have to create new TRs
        if(lastEnd < end) {
           // Appended slots start 1 ms after lastEnd and use m_TimeBase. That is the base of the
           // latest call that created slots, or Year if none ran.
           createMissingCompareSlots(m_TimeBase, lastEnd + 1, end);
        }
    }

    /**
     *
     * Create the missing compare slots from start,end
     *
     * @param tb Timebase for calculating time slots
     * @param start Start timestamp
     * @param end End timestamp
     * @throws Exception
     */

    private void createMissingCompareSlots(TimeBase tb, long start, long end) throws Exception {

        ZonedDateTime zdtEnd = millisToZonedDateTime(end);
        ZonedDateTime slotStart = millisToZonedDateTime(start);
        
        int id = m_Timeranges.size();

        ZonedDateTime nextStart;

        // As long as we haven't reached the last slot yet
        while (zdtEnd.compareTo(slotStart) > 0) {

            nextStart = calcNext(slotStart, tb );

            ZonedDateTime slotEnd = nextStart.minusNanos(MILLISECOND_IN_NS);

            if (zdtEnd.compareTo(slotEnd) < 0) {
                slotEnd = zdtEnd;
            }

            TimerangeDataHolder tdh = createTimerangeDataHolderForCompare(tb, id, slotStart, slotEnd);

            m_Timeranges.add(tdh);
            id++;
            slotStart = nextStart;
            
        }
    }

    
    /**
     * 
     * Create a TimerangeDataholder for comparison
     * 
     * @param tb Timebase
     * @param id index of slot
     * @param start start date
     * @param end end date
     * @return Timerangedataholder for comparison
     */
    
    private TimerangeDataHolder createTimerangeDataHolderForCompare(TimeBase tb, int id,  ZonedDateTime start, ZonedDateTime end) {
        TimerangeDataHolder tdh = new TimerangeDataHolder();
        
        // Compare-only slots have no range of their own. With 0/0 here, getSlotByTimestamp matches
        // them only for timestamp 0.
        tdh.m_TrStart = 0;
        tdh.m_TrEnd = 0;
        
        tdh.m_TrCompStart = zonedDateTimeToMillis(start);
        tdh.m_TrCompEnd = zonedDateTimeToMillis(end);
 
        tdh.m_Id = id;
        
        return tdh;
    }
    


    /**
     * Start and end fields are inclusive epoch milliseconds. The Prov getters return nanoseconds.
     */
    public class TimerangeDataHolder {
        public int m_Id;
        public String m_Name;
        public long m_TrStart;
        public long m_TrEnd;
        public int m_Header;
        public long m_TrCompStart;
        public long m_TrCompEnd;

        public long getEndForProv() {
            // This converts milliseconds to nanoseconds, and the +1 turns the inclusive end into
            // an exclusive one, so 10:14:59.999 becomes 10:15:00.000. Epoch nanoseconds fit in a
            // long up to the year 2262.
            return (m_TrEnd + 1) * MILLISECOND_IN_NS;
        }

        public long getStartForProv() {
            return m_TrStart * MILLISECOND_IN_NS;
        }

        public long getCompEndForProv() {
            return (m_TrCompEnd + 1)* MILLISECOND_IN_NS;
        }

        public long getCompStartForProv() {
            return m_TrCompStart * MILLISECOND_IN_NS;
        }
    }

 
} // class TimerangeHelper
