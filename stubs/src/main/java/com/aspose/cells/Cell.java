// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

public class Cell {

    private final org.apache.poi.ss.usermodel.Cell m_Cell;

    Cell(org.apache.poi.ss.usermodel.Cell cell) {
        m_Cell = cell;
    }

    public void putValue(String value) {
        m_Cell.setCellValue(value);
    }
}
