// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import org.apache.poi.ss.usermodel.Sheet;

public class WorksheetCollection {

    private final Workbook m_Workbook;

    WorksheetCollection(Workbook workbook) {
        m_Workbook = workbook;
    }

    public int getCount() {
        return m_Workbook.getBook().getNumberOfSheets();
    }

    public Worksheet get(int index) {
        return new Worksheet(m_Workbook.getBook().getSheetAt(index));
    }

    /**
     * Null when no sheet has that name.
     */
    public Worksheet get(String name) {
        Sheet sheet = m_Workbook.getBook().getSheet(name);
        return sheet == null ? null : new Worksheet(sheet);
    }

    public Worksheet add(String name) {
        return new Worksheet(m_Workbook.getBook().createSheet(name));
    }

    public void removeAt(int index) {
        m_Workbook.getBook().removeSheetAt(index);
    }

    public void setActiveSheetIndex(int index) {
        m_Workbook.getBook().setActiveSheet(index);
        m_Workbook.getBook().setSelectedTab(index);
    }
}
