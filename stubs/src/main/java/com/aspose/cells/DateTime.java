// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.util.Calendar;

public class DateTime {

    private final Calendar m_Calendar;

    private DateTime(Calendar calendar) {
        m_Calendar = calendar;
    }

    public static DateTime getNow() {
        return new DateTime(Calendar.getInstance());
    }

    Calendar toCalendar() {
        return (Calendar) m_Calendar.clone();
    }
}
