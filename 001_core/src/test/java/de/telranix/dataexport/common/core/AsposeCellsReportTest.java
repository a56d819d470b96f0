/*
 * Drives AsposeCellsReport through a small subclass that fills one worksheet per call, then reads
 * the written files back with Apache POI, PDFBox or plain text to check what each output format
 * holds. Every test calls openWorkbook, writes sheets and ends with closeWorkbook, the order the
 * report needs, and the output format follows the file extension. Each test writes into its own
 * JUnit temporary directory, while a template workbook on the classpath is built once before all
 * tests. Further checks cover cell number formats, sheet-name cleaning, page-row arithmetic,
 * picture scaling and area names.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.aspose.cells.Worksheet;

import de.telranix.pasw.configurationitems.spi.FileAction;
import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.value.core.format.ValueFormatContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Shape;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AsposeCellsReportTest {

    /**
     * Classpath resource path of the template; the leading slash starts the lookup at the
     * classpath root, and writeTemplateResource drops it to get the file name relative to that
     * root.
     */
    private static final String TEMPLATE = "/report-template.xlsx";

    @TempDir
    Path dir;

    /**
     * Subclass as an export plug-in writes it: one sheet per call with one value per row.
     */
    static class Report extends AsposeCellsReport {

        Report(Path file, FileAction action) {
            // These tests pass null as the first superclass argument and give the output path as a
            // string.
            super(null, file.toString(), action);
        }

        Report write(String sheet, String... values) throws Exception {
            // getUniqueWorksheetName makes writing a sheet name twice give a second, suffixed
            // sheet instead of a clash, which the Modify test relies on.
            Worksheet worksheet = m_Workbook.getWorksheets().add(getUniqueWorksheetName(sheet));
            for (int row = 0; row < values.length; row++) {
                // Value i goes to row i of column 0, so row 1 holds the second value the
                // assertions read back.
                worksheet.getCells().get(row, 0).putValue(values[row]);
            }
            return this;
        }
    }

    /**
     * Runs once before any test and writes a one-sheet workbook with Apache POI into the root of
     * the test classpath, so openWorkbook can load it through TEMPLATE.
     */
    @BeforeAll
    static void writeTemplateResource() throws Exception {
        // getResource("/") yields the classpath root as a URI, turned into a path so the file can
        // be written there.
        Path classes = Paths.get(AsposeCellsReportTest.class.getResource("/").toURI());
        try (Workbook template = new XSSFWorkbook();
                FileOutputStream out = new FileOutputStream(classes.resolve(TEMPLATE.substring(1)).toFile())) {
            // The single sheet "Cover" is what the template test expects to find first in the
            // output.
            template.createSheet("Cover").createRow(0).createCell(0).setCellValue("Template");
            template.write(out);
        }
    }

    private static Workbook read(Path file) throws Exception {
        // WorkbookFactory detects the format from the file content, so one helper reads both .xls
        // and .xlsx output.
        return WorkbookFactory.create(file.toFile());
    }

    private static List<String> sheetNames(Path file) throws Exception {
        List<String> names = new ArrayList<>();
        try (Workbook book = read(file)) {
            book.forEach(sheet -> names.add(sheet.getSheetName()));
        }
        return names;
    }

    /**
     * openWorkbook must come before any write, since write adds sheets to the workbook it sets up;
     * otherExtensionIsRefused shows that closing an unopened report throws.
     */
    private Report openedReport(String fileName, FileAction action) throws Exception {
        Report report = new Report(dir.resolve(fileName), action);
        report.openWorkbook();
        return report;
    }

    @Test
    void writesSpreadsheetPdfAndHtml() throws Exception {
        // The same content goes to both spreadsheet extensions; .xlsx must give an XSSF workbook
        // and .xls one that is not XSSF.
        for (String name : List.of("r.xlsx", "r.xls")) {
            openedReport(name, FileAction.Override).write("Energy", "kWh", "12.5").closeWorkbook(true);
            try (Workbook book = read(dir.resolve(name))) {
                assertEquals(name.endsWith("x"), book instanceof XSSFWorkbook);
                assertEquals("12.5", book.getSheet("Energy").getRow(1).getCell(0).getStringCellValue());
            }
        }

        openedReport("r.pdf", FileAction.Override).write("Energy", "kWh", "12.5").closeWorkbook();
        try (PDDocument pdf = Loader.loadPDF(dir.resolve("r.pdf").toFile())) {
            // PDF text extraction yields the sheet name followed by each value, one per line.
            assertEquals("Energy\nkWh\n12.5\n", new PDFTextStripper().getText(pdf));
            assertTrue(pdf.getDocumentInformation().getCreationDate() != null);
        }

        openedReport("r.html", FileAction.Override).write("Energy", "kWh", "12.5").closeWorkbook();
        String html = Files.readString(dir.resolve("r.html"));
        // HTML output renders each sheet name as a level-two heading and each value as a one-cell
        // table row.
        assertTrue(html.contains("<h2>Energy</h2>"));
        assertTrue(html.contains("<tr><td>12.5</td></tr>"));
    }

    @Test
    void htmlLinksTheAttachedFilesFolderRelatively() throws Exception {
        openedReport("page.html", FileAction.Override).write("S", "v").closeWorkbook();
        String html = Files.readString(dir.resolve("page.html"));
        // The stylesheet lives in a folder named after the page's file name without extension,
        // next to the page, and is linked by that relative path with the platform separator; the
        // absolute temp directory must not appear.
        assertTrue(html.contains("href=\"page" + File.separator + "stylesheet.css\""), html);
        assertFalse(html.contains(dir.toString()));
        assertTrue(Files.exists(dir.resolve("page").resolve("stylesheet.css")));
    }

    @Test
    void modifyAddsToTheFileAndOverrideReplacesIt() throws Exception {
        openedReport("r.xlsx", FileAction.Override).write("Day", "1").closeWorkbook();
        openedReport("r.xlsx", FileAction.Modify).write("Day", "2").closeWorkbook();
        // Modify keeps the existing sheets and adds new ones, so the repeated name becomes
        // "Day#0"; Override then drops everything written before.
        assertEquals(List.of("Day", "Day#0"), sheetNames(dir.resolve("r.xlsx")));

        openedReport("r.xlsx", FileAction.Override).write("Week", "3").closeWorkbook();
        assertEquals(List.of("Week"), sheetNames(dir.resolve("r.xlsx")));
    }

    @Test
    void templateIsLoadedAndCanServeAsTheWorkbook() throws Exception {
        Report report = new Report(dir.resolve("t.xlsx"), FileAction.Override);
        // With both flags true the template's "Cover" sheet ends up ahead of the newly written
        // sheet in the output.
        report.openWorkbook(TEMPLATE, true, true);
        report.write("Data", "1").closeWorkbook();
        assertEquals(List.of("Cover", "Data"), sheetNames(dir.resolve("t.xlsx")));

        Report plain = new Report(dir.resolve("p.xlsx"), FileAction.Override);
        // The one-argument form loads the template into m_Template and leaves m_Workbook without
        // sheets.
        plain.openWorkbook(TEMPLATE);
        assertEquals("Cover", plain.m_Template.getWorksheets().get(0).getName());
        assertEquals(0, plain.m_Workbook.getWorksheets().getCount());
    }

    @Test
    void otherExtensionIsRefused() {
        Exception error = assertThrows(Exception.class, () -> openedReport("r.csv", FileAction.Override));
        assertEquals("File type is not supported!", error.getMessage());
        assertThrows(Exception.class, () -> new Report(dir.resolve("r.xlsx"), FileAction.Override).closeWorkbook());
    }

    @Test
    void customCellFormat() {
        ValueFormatContext twoDigits = new ValueFormatContext("W");
        // A context built with "W" yields two decimals, with thousands grouping for true and
        // without for false; a bare Mockito mock, whose methods return defaults, falls back to
        // three decimals.
        assertEquals("#,##0.00", AsposeCellsReport.getCustomCellFormat(twoDigits, true));
        assertEquals("0.00", AsposeCellsReport.getCustomCellFormat(twoDigits, false));
        assertEquals("0.000", AsposeCellsReport.getCustomCellFormat(mock(IFormatContext.class), false));
    }

    @Test
    void uniqueWorksheetNames() throws Exception {
        Report report = openedReport("r.xlsx", FileAction.Override);
        // Colon, slash, question mark, asterisk and brackets are dropped and the double space
        // collapses to one.
        assertEquals("a b", report.getUniqueWorksheetName("a:  b/?*[]"));
        String longName = "Energy per measurement group 2026";
        // Names are cut to 27 characters: "Energy per measurement grou" is 6+1+3+1+11+1+4 = 27.
        assertEquals("Energy per measurement grou", report.getUniqueWorksheetName(longName));
        // Cutting at 27 characters leaves a trailing space after "1", which is trimmed, giving 26
        // characters.
        assertEquals("Measurement group energy 1", report.getUniqueWorksheetName("Measurement group energy 1 total"));
        report.write(longName).write(longName);
        // Once two sheets with the cut name exist, the plain name and "#0" are taken, so the next
        // free name ends in "#1".
        assertEquals("Energy per measurement grou#1", report.getUniqueWorksheetName(longName));
    }

    @Test
    void pageRows() throws Exception {
        Report report = openedReport("r.xlsx", FileAction.Override);
        // With the default of 50 rows per page, row 73 is row 23 of its page and the next page
        // starts at 100; a row already on a page boundary stays where it is.
        assertEquals(23, report.getPageRowId(73));
        assertEquals(100, report.getNextPageRowId(73));
        assertEquals(100, report.getNextPageRowId(100));
        // The second argument is an offset into the next page: 73 moves to 100 + 5 = 105, while
        // 55, already 5 rows into its page, stays.
        assertEquals(105, report.getNextPageRowId(73, 5));
        assertEquals(55, report.getNextPageRowId(55, 5));
        // Rows 0 to 49 make up the first page, so 49 and 50 lie on different pages.
        assertTrue(report.isSamePage(0, 49));
        assertFalse(report.isSamePage(49, 50));
        report.setRowsPerPage(10);
        // With 10 rows per page, 73 becomes row 3 of its page.
        assertEquals(3, report.getPageRowId(73));
    }

    @Test
    void base64PictureIsScaledWithItsAspectKept() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 100 pixel PNG has a 4:1 aspect; fitted into a 200 by 200 box it becomes 200 by
        // 50.
        ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        Report report = openedReport("logo.xlsx", FileAction.Override).write("Logo");
        // The two ints after the worksheet are the anchor row and column, as the anchor checks
        // below confirm.
        report.addBase64DataImageToWorksheet(report.m_Workbook.getWorksheets().get(0), 2, 1,
                Base64.getEncoder().encodeToString(png.toByteArray()), 200, 200);
        report.closeWorkbook();

        try (Workbook book = read(dir.resolve("logo.xlsx"))) {
            Sheet sheet = book.getSheetAt(0);
            Picture picture = null;
            // The sheet holds only the one picture, so the last shape seen is that picture.
            for (Shape shape : sheet.getDrawingPatriarch()) {
                picture = (Picture) shape;
            }
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData()));
            assertEquals(200, image.getWidth());
            assertEquals(50, image.getHeight());
            assertEquals(2, picture.getClientAnchor().getRow1());
            assertEquals(1, picture.getClientAnchor().getCol1());
        }
    }

    @Test
    void areaNameAndFilenameExtension() throws Exception {
        // Arguments are zero-based first row, first column, last row, last column: rows 0 to 9 and
        // columns 0 to 2 give A1:C10.
        assertEquals("A1:C10", AsposeCellsReport.getAreaName(0, 0, 9, 2));
        Report report = new Report(dir.resolve("report.xlsx"), FileAction.Override);
        // The suffix goes between the file stem and its extension.
        report.addOutputFilenameExtension("_A");
        assertEquals(dir.resolve("report_A.xlsx").toString(), report.m_OutputFilename);
    }
}
