// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import org.apache.poi.ss.util.CellReference;

public final class CellsHelper {

    private CellsHelper() {
    }

    /**
     * The name of a zero-based cell: (9, 2) gives "C10".
     */
    public static String cellIndexToName(int row, int column) {
        return new CellReference(row, column).formatAsString();
    }
}
