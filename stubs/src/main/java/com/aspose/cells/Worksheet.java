// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellAddress;

public class Worksheet {

    private final Sheet m_Sheet;

    Worksheet(Sheet sheet) {
        m_Sheet = sheet;
    }

    public String getName() {
        return m_Sheet.getSheetName();
    }

    public Cells getCells() {
        return new Cells(m_Sheet);
    }

    public PictureCollection getPictures() {
        return new PictureCollection(m_Sheet);
    }

    /**
     * @param cellName a cell such as "A1"
     */
    public void setActiveCell(String cellName) {
        m_Sheet.setActiveCell(new CellAddress(cellName));
    }

    /**
     * Sets every row back to the default height, which the reader fits to the content.
     */
    public void autoFitRows(boolean onlyAuto) {
        for (Row row : m_Sheet) {
            row.setHeight((short) -1);
        }
    }
}
