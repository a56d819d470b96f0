// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class Cells {

    private final Sheet m_Sheet;

    Cells(Sheet sheet) {
        m_Sheet = sheet;
    }

    /**
     * The cell at the zero-based row and column, created when missing.
     */
    public Cell get(int row, int column) {
        Row sheetRow = m_Sheet.getRow(row) == null ? m_Sheet.createRow(row) : m_Sheet.getRow(row);
        return new Cell(sheetRow.getCell(column) == null ? sheetRow.createCell(column) : sheetRow.getCell(column));
    }
}
