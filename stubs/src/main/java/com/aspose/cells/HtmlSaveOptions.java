// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Shape;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes one table per sheet, hidden sheets only when asked. With CreateDirectory, a stylesheet is
 * written into the attached-files directory and linked by its absolute path. Layout preferences
 * that this plain output has no use for are accepted and have no effect.
 */
public class HtmlSaveOptions {

    private Charset m_Charset = StandardCharsets.UTF_8;
    private final ImageOrPrintOptions m_ImageOptions = new ImageOrPrintOptions();
    private boolean m_ExportImagesAsBase64;
    private boolean m_ExportHiddenWorksheet = true;
    private boolean m_CreateDirectory;
    private String m_AttachedFilesDirectory;

    /**
     * @param saveFormat 12 is HTML, the only format written here
     */
    public HtmlSaveOptions(int saveFormat) {
    }

    public void setEncoding(Encoding encoding) {
        m_Charset = encoding.getCharset();
    }

    public void setExportImagesAsBase64(boolean asBase64) {
        m_ExportImagesAsBase64 = asBase64;
    }

    public ImageOrPrintOptions getImageOptions() {
        return m_ImageOptions;
    }

    public void setExportDataOptions(int options) {
    }

    public void setExportHiddenWorksheet(boolean export) {
        m_ExportHiddenWorksheet = export;
    }

    public void setHiddenColDisplayType(int displayType) {
    }

    public void setHiddenRowDisplayType(int displayType) {
    }

    public void setPresentationPreference(boolean presentation) {
    }

    public void setCreateDirectory(boolean create) {
        m_CreateDirectory = create;
    }

    public void setAttachedFilesDirectory(String directory) {
        m_AttachedFilesDirectory = directory;
    }

    void write(org.apache.poi.ss.usermodel.Workbook book, OutputStream out) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"")
                .append(m_Charset.name()).append("\">\n");
        if (m_CreateDirectory && m_AttachedFilesDirectory != null) {
            Path directory = Files.createDirectories(Paths.get(m_AttachedFilesDirectory).toAbsolutePath());
            Path stylesheet = directory.resolve("stylesheet.css");
            Files.writeString(stylesheet, "td { border: 1px solid #999; padding: 2px 4px; }\n", m_Charset);
            html.append("<link rel=\"stylesheet\" href=\"").append(stylesheet).append("\">\n");
        }
        html.append("</head>\n<body>\n");
        DataFormatter formatter = new DataFormatter();
        FormulaEvaluator evaluator = book.getCreationHelper().createFormulaEvaluator();
        for (int i = 0; i < book.getNumberOfSheets(); i++) {
            if (book.isSheetHidden(i) && !m_ExportHiddenWorksheet) {
                continue;
            }
            Sheet sheet = book.getSheetAt(i);
            html.append("<h2>").append(escape(sheet.getSheetName())).append("</h2>\n<table>\n");
            for (Row row : sheet) {
                html.append("<tr>");
                for (int column = 0; column < row.getLastCellNum(); column++) {
                    html.append("<td>").append(escape(formatter.formatCellValue(row.getCell(column), evaluator)))
                            .append("</td>");
                }
                html.append("</tr>\n");
            }
            html.append("</table>\n");
            Drawing<?> drawing = sheet.getDrawingPatriarch();
            // Pictures are written only as Base64 data. Without that flag this stub leaves them
            // out, unlike the library, which then saves them as separate files.
            if (m_ExportImagesAsBase64 && drawing != null) {
                for (Shape shape : drawing) {
                    if (shape instanceof Picture picture) {
                        html.append("<img src=\"data:").append(picture.getPictureData().getMimeType())
                                .append(";base64,")
                                .append(Base64.getEncoder().encodeToString(picture.getPictureData().getData()))
                                .append("\">\n");
                    }
                }
            }
        }
        out.write(html.append("</body>\n</html>\n").toString().getBytes(m_Charset));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
