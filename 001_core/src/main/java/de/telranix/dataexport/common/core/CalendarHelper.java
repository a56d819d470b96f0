package de.telranix.dataexport.common.core;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.Month;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Hilfsklasse für Datum.
 */
public class CalendarHelper {

    /**
     * Gibt einen lokalisierten Monatsnamen zurück.
     *
     * @param monthId Zahl von 0 bis 11.
     * @return Der vollständige Monatsname in der aktuellen Programmsprache.
     */
    public static String getMonthName(int monthId) {
        if (monthId < 0 || monthId > 11) {
            throw new RuntimeException(String.format("getMonthName: invalid monthId %s. Must be between 0 and 11", monthId));
        }

        // monthId follows Calendar.MONTH (0 = January), while Month.of expects 1 to 12.
        return Month.of(monthId + 1).getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    /**
     * Erzeugt einen lokalisierten Wochentagsnamen für eine Calendar-Wochentag-ID (1 = Sonntag).
     *
     * @param dayId Zahl von 1 bis 7.
     * @return Der ausgeschriebene Wochentagsname in der aktuellen Programmsprache.
     */
    public static String getDayName(int dayId) {
        if (dayId < 1 || dayId > 7) {
            throw new RuntimeException(String.format("getDayName: invalid dayId %s. Must be between 1 and 7", dayId));
        }
        // Calendar counts Sunday as 1 and DayOfWeek counts Monday as 1. So 1 maps to 7, and 2 to 7
        // map to 1 to 6.
        int day = dayId == 1 ? 7 : dayId - 1; // Monday-Sunday is 1-7
        return DayOfWeek.of(day).getDisplayName(TextStyle.FULL, Locale.getDefault());
    }

    /**
     * Liefert den Montag der Woche zum Startdatum (Montag als 1. Tag der Woche).
     * Die Uhrzeit bleibt erhalten.
     * @param startDate Das Startdatum in Millisekunden
     * @return Das Datum des Montags dieser Woche.
     */
    public static Date getCalendarWeekStart(long startDate) {
        // Uses the system time zone, so the weekday and the resulting Monday depend on it. The
        // time of day is kept.
        ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        // previous() always moves strictly back, so a Monday is returned unchanged here instead of
        // jumping a week.
        if (date.getDayOfWeek() == DayOfWeek.MONDAY) {
            return new Date(startDate);
        }
        date = date.with(TemporalAdjusters.previous(DayOfWeek.MONDAY));
        return new Date(date.toInstant().toEpochMilli());
    }

    /**
     * Ermittelt mit Kalenderwochenzählweise nach ISO 8601 die Nummer der Kalenderwoche zum Startdatum.
     * @param startDate Das Startdatum
     * @return Kalenderwochennummer im Bereich 1-53.
     */
    public static int getCalendarWeek(long startDate) {
        // ISO 8601 conform calendar week calculation
        ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        Calendar calendar = new GregorianCalendar();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday first and four days minimum, a 1 January on Friday, Saturday or Sunday falls
        // in week 52 or 53 of the previous year.
        calendar.setMinimalDaysInFirstWeek(4); // Minimum number of days in first week (ISO 8601)
        calendar.setTime(new Date(date.toInstant().toEpochMilli()));
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
