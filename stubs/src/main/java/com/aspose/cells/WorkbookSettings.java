// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.util.Locale;

/**
 * Accepted and without effect: this stand-in keeps every workbook in memory and formats cells in
 * the default locale.
 */
public class WorkbookSettings {

    public void setMemorySetting(int memorySetting) {
    }

    public void setLocale(Locale locale) {
    }
}
