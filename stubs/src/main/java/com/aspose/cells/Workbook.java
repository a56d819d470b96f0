// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A workbook held in memory. File formats: 5 is xls; 6 and 12 are xlsx.
 */
public class Workbook {

    private static final int XLS = 5;

    private org.apache.poi.ss.usermodel.Workbook m_Book;
    private final WorkbookSettings m_Settings = new WorkbookSettings();

    /**
     * A new xlsx workbook with the one sheet "Sheet1".
     */
    public Workbook() {
        m_Book = new XSSFWorkbook();
        m_Book.createSheet("Sheet1");
    }

    /**
     * Reads an xls or xlsx file whole, so the file may be overwritten afterwards.
     */
    public Workbook(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            m_Book = WorkbookFactory.create(in);
        }
    }

    public Workbook(InputStream in) throws IOException {
        m_Book = WorkbookFactory.create(in);
    }

    org.apache.poi.ss.usermodel.Workbook getBook() {
        return m_Book;
    }

    public WorksheetCollection getWorksheets() {
        return new WorksheetCollection(this);
    }

    public WorkbookSettings getSettings() {
        return m_Settings;
    }

    /**
     * Switching between xls and xlsx copies the sheet names and cell values into a new workbook.
     */
    public void setFileFormat(int format) {
        boolean xls = format == XLS;
        if (xls != (m_Book instanceof HSSFWorkbook)) {
            org.apache.poi.ss.usermodel.Workbook target = xls ? new HSSFWorkbook() : new XSSFWorkbook();
            if (target instanceof HSSFWorkbook hssf) {
                hssf.createInformationProperties();
            }
            for (Sheet sheet : m_Book) {
                Sheet copy = target.createSheet(sheet.getSheetName());
                for (Row row : sheet) {
                    Row rowCopy = copy.createRow(row.getRowNum());
                    for (Cell cell : row) {
                        copyValue(cell, rowCopy.createCell(cell.getColumnIndex()));
                    }
                }
            }
            m_Book = target;
        }
    }

    private static void copyValue(Cell from, Cell to) {
        switch (from.getCellType()) {
            case STRING -> to.setCellValue(from.getStringCellValue());
            case NUMERIC -> to.setCellValue(from.getNumericCellValue());
            case BOOLEAN -> to.setCellValue(from.getBooleanCellValue());
            case FORMULA -> to.setCellFormula(from.getCellFormula());
            default -> to.setBlank();
        }
    }

    public void calculateFormula() {
        m_Book.getCreationHelper().createFormulaEvaluator().evaluateAll();
    }

    public void save(OutputStream out, int format) throws IOException {
        setFileFormat(format);
        m_Book.write(out);
    }

    public void save(OutputStream out, PdfSaveOptions options) throws IOException {
        options.write(m_Book, out);
    }

    public void save(OutputStream out, HtmlSaveOptions options) throws IOException {
        options.write(m_Book, out);
    }
}
