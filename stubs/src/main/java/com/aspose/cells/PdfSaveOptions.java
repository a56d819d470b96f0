// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes each visible sheet as plain text, its name first and then its rows, cells separated by two
 * spaces, on as many A4 pages as the lines need.
 */
public class PdfSaveOptions {

    private static final int LINES_PER_PAGE = 50;

    private DateTime m_CreatedTime;
    private PdfSecurityOptions m_SecurityOptions;

    public void setCreatedTime(DateTime createdTime) {
        m_CreatedTime = createdTime;
    }

    public void setSecurityOptions(PdfSecurityOptions securityOptions) {
        m_SecurityOptions = securityOptions;
    }

    void write(org.apache.poi.ss.usermodel.Workbook book, OutputStream out) throws IOException {
        List<String> lines = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        FormulaEvaluator evaluator = book.getCreationHelper().createFormulaEvaluator();
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            if (book.isSheetHidden(i)) {
                continue;
            }
            Sheet sheet = book.getSheetAt(i);
            lines.add(sheet.getSheetName());
            for (Row row : sheet) {
                StringJoiner line = new StringJoiner("  ");
                for (int column = 0; column < row.getLastCellNum(); column++) {
                    line.add(formatter.formatCellValue(row.getCell(column), evaluator));
                }
                lines.add(line.toString());
            }
        }
        try (PDDocument document = new PDDocument()) {
            // Every cell is drawn as text in this one standard font at 10 points. Cell fonts,
            // borders, column widths and pictures do not reach the PDF, unlike the library, which
            // renders the sheet as it is laid out.
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            for (int first = 0; first == 0 || first < lines.size(); first += LINES_PER_PAGE) {
                PDPage page = new PDPage(PDRectangle.A4);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(font, 10);
                    content.setLeading(15);
                    content.newLineAtOffset(40, page.getMediaBox().getHeight() - 50);
                    for (String line : lines.subList(first, Math.min(first + LINES_PER_PAGE, lines.size()))) {
                        // The standard font knows only Latin-1 characters.
                        content.showText(line.replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?"));
                        content.newLine();
                    }
                    content.endText();
                }
            }
            if (m_CreatedTime != null) {
                document.getDocumentInformation().setCreationDate(m_CreatedTime.toCalendar());
            }
            if (m_SecurityOptions != null && m_SecurityOptions.m_OwnerPassword != null) {
                AccessPermission permission = new AccessPermission();
                permission.setCanExtractForAccessibility(m_SecurityOptions.m_AccessibilityExtractContent);
                permission.setCanPrint(m_SecurityOptions.m_PrintPermission);
                permission.setCanFillInForm(m_SecurityOptions.m_FillFormsPermission);
                permission.setCanPrintFaithful(m_SecurityOptions.m_FullQualityPrintPermission);
                document.protect(new StandardProtectionPolicy(m_SecurityOptions.m_OwnerPassword,
                        m_SecurityOptions.m_UserPassword == null ? "" : m_SecurityOptions.m_UserPassword, permission));
            }
            document.save(out);
        }
    }
}
