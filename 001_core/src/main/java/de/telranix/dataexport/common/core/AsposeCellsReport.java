package de.telranix.dataexport.common.core;

import com.aspose.cells.CellsHelper;
import com.aspose.cells.DateTime;
import com.aspose.cells.Encoding;
import com.aspose.cells.HtmlSaveOptions;
import com.aspose.cells.PdfSaveOptions;
import com.aspose.cells.PdfSecurityOptions;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;

import de.telranix.pasw.configurationitems.spi.FileAction;
import de.telranix.pasw.format.core.format.api.IFormatContext;
import de.telranix.pasw.format.core.format.api.specs.IDecimalFormatSpec;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;
import org.netbeans.api.project.Project;
import org.openide.util.Utilities;

/**
 * Repräsentiert einen Exceldatei-Bericht.
 */
public class AsposeCellsReport {

    private final String FILE_FORMART_ECXEL_97_TO_2003 = "xls";
    private final String FILE_FORMAT_XLSX = "xlsx";
    private final String FILE_FORMAT_PDF = "pdf";
    private final String FILE_FORMAT_HTML = "html";

    protected final Project m_Project;
    protected FileAction m_FileAction;
    protected String m_OutputFilename;
    protected Workbook m_Workbook;
    protected Workbook m_Template;

    protected int m_RowsPerPage = 50;

    private final Logger LOGGER;
    private final String m_Extension;

    /**
     * Konstruktor
     *
     * @param project Das aktuelle Projekt (für Einstellungen)
     * @param outputFilename Der Dateiname (inkl. Pfad) für den Bericht
     * @param fileAction Die Aktion für den Bericht (Modifizieren oder
     * überschreiben)
     */
    public AsposeCellsReport(Project project, String outputFilename, FileAction fileAction) {
        m_Project = project;
        m_FileAction = fileAction;
        m_OutputFilename = outputFilename;

        m_Workbook = null;
        m_Template = null;

        // Read once from the constructor's filename. addOutputFilenameExtension keeps the
        // extension, so this value stays valid.
        m_Extension = FilenameUtils.getExtension(m_OutputFilename).toLowerCase();

        LOGGER = Logger.getLogger(AsposeCellsReport.class.getName());
    }

    protected void openWorkbook() throws Exception {
        openWorkbook(null, false);
    }

    protected void openWorkbook(String template) throws Exception {
        openWorkbook(template, false);
    }

    protected void openWorkbook(String template, boolean largeOutputFile) throws Exception {
        openWorkbook(template, largeOutputFile, false);
    }

    /**
     * Öffnet ein Excel-Workbook.
     *
     * @param template Optional: Verwende ein bereits vorhandenes
     * Excelworkbook-Template (muss als Ressource vorhanden sein, err wird
     * geworfen).
     * @param largeOutputFile Setzt die Speichereinstellung für besonders große
     * Berichte.
     * @param useTemplateAsWorkbook Verwende das Template direkt als Workbook.
     *
     * @see #closeWorkbook()
     *
     * @throws Exception wird erzeugt, falls das Template aus irgendeinem Grund
     * nicht vorhanden ist oder geöffnet werden konnte oder der Dateityp nicht
     * unterstützt wird.
     */
    protected void openWorkbook(String template, boolean largeOutputFile, boolean useTemplateAsWorkbook) throws Exception {
        InputStream in = null;
        try {
            // With Modify and an existing file, the file is loaded so new sheets are added to it.
            // It is rewritten as a whole in closeWorkbook.
            if (m_FileAction.equals(FileAction.Modify)) {
                File appendFile = Paths.get(m_OutputFilename).toFile();
                if (appendFile.exists()) {
                    m_Workbook = new Workbook(m_OutputFilename);
                }
            }
            if (template != null) {
                // Setup template as worksheet
                in = getClass().getResourceAsStream(template);
                m_Template = new Workbook(in);
            }
            // When useTemplateAsWorkbook is true, template must be non-null, because it is loaded
            // again here as a resource.
            if (m_Workbook == null) {
                if (useTemplateAsWorkbook) {
                    // Nutze Template als Arbeitsbuch
                    if (in != null) {
                        in.close();
                    }
                    in = getClass().getResourceAsStream(template);
                    m_Workbook = new Workbook(in);
                } else {
                    m_Workbook = new Workbook();
                    // The workbook is created with one default sheet, which is removed so only
                    // report sheets remain. closeWorkbook activates sheet 0, so at least one sheet
                    // must be added before closing.
                    m_Workbook.getWorksheets().removeAt(0);
                }
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // For large output files
        if (largeOutputFile) {
            m_Workbook.getSettings().setMemorySetting(1);
        }

        // Use default locale of current user
        m_Workbook.getSettings().setLocale(Locale.getDefault());

        // Set correct output format
        switch (m_Extension) {
            case FILE_FORMART_ECXEL_97_TO_2003:
                m_Workbook.setFileFormat(5);
                break;
            case FILE_FORMAT_XLSX:
            case FILE_FORMAT_PDF:
                m_Workbook.setFileFormat(6);
                break;
            case FILE_FORMAT_HTML:
                m_Workbook.setFileFormat(12);
                break;
            default:
                throw new Exception("File type is not supported!");
        }
    }

    /**
     * Schließt das Berichtsarbeitsbuch und speichert auf der Festplatte.
     *
     * @see #openWorkbook()
     *
     * @throws Exception wird geworfen, wenn das Arbeitsbuch noch nicht geöffnet
     * wurde oder nicht im Zielverzeichnis geschrieben werden kann.
     */
    public void closeWorkbook() throws Exception {
        closeWorkbook(false);
    }

    public void closeWorkbook(boolean autoFitRows) throws Exception {
        if (m_Workbook == null) {
            throw new IOException("General error");
        }

        File file = Paths.get(m_OutputFilename).toFile();
        // With Override, the old file is removed before anything is written. A failed delete
        // aborts without touching the workbook.
        if (m_FileAction.equals(FileAction.Override) && file.exists()) {
            if (!file.delete()) {
                throw new IOException(String.format("Error deleting file: %s", file.getAbsolutePath()));
            }
        }

        // Calculate all formulas
        m_Workbook.calculateFormula();

        // Each sheet's active cell is reset to A1 so the file opens at the top. Row auto-fit is
        // optional because it touches every row of every sheet.
        for (int i = 0; i < m_Workbook.getWorksheets().getCount(); i++) {
            m_Workbook.getWorksheets().get(i).setActiveCell("A1");
            if (autoFitRows) {
                m_Workbook.getWorksheets().get(i).autoFitRows(true);
            }
        }
        // activate first worksheet
        m_Workbook.getWorksheets().setActiveSheetIndex(0);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            switch (m_Extension) {
                case FILE_FORMAT_XLSX:
                    m_Workbook.save(out, 6);
                    break;
                case FILE_FORMART_ECXEL_97_TO_2003:
                    m_Workbook.save(out, 5);
                    break;
                case FILE_FORMAT_PDF: {
                    PdfSecurityOptions pdfSecurityOptions = new PdfSecurityOptions();
                    pdfSecurityOptions.setAccessibilityExtractContent(false);
                    pdfSecurityOptions.setPrintPermission(true);
                    pdfSecurityOptions.setFillFormsPermission(false);
                    pdfSecurityOptions.setFullQualityPrintPermission(true);

                    // Set empty password
                    if (Utilities.isWindows()) {
                        pdfSecurityOptions.setOwnerPassword("");
                        pdfSecurityOptions.setUserPassword("");
                    }
                    PdfSaveOptions pdfSaveOptions = new PdfSaveOptions();
                    pdfSaveOptions.setCreatedTime(DateTime.getNow());
                    pdfSaveOptions.setSecurityOptions(pdfSecurityOptions);

                    m_Workbook.save(out, pdfSaveOptions);
                    break;
                }
                case FILE_FORMAT_HTML: {
                    HtmlSaveOptions htmlSaveOptions = new HtmlSaveOptions(12);
                    htmlSaveOptions.setEncoding(Encoding.getUTF8());
                    htmlSaveOptions.setExportImagesAsBase64(true);
                    htmlSaveOptions.getImageOptions().setTransparent(true);

                    htmlSaveOptions.setExportDataOptions(255);
                    htmlSaveOptions.setExportHiddenWorksheet(false);
                    htmlSaveOptions.setHiddenColDisplayType(0);
                    htmlSaveOptions.setHiddenRowDisplayType(0);
                    htmlSaveOptions.setPresentationPreference(true);

                    // Cuts the last five characters, which is ".html", to get the folder for
                    // attached files. For example, "C:\out\report.html" becomes "C:\out\report".
                    String dir = m_OutputFilename.substring(0, m_OutputFilename.length() - 5); // extension + .
                    htmlSaveOptions.setCreateDirectory(true);
                    htmlSaveOptions.setAttachedFilesDirectory(dir);

                    m_Workbook.save(out, htmlSaveOptions);
                    fixHtmlOutputLinks();
                    break;
                }
                default:
                    throw new Exception("unknown output format");
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    protected boolean isExtensionXLS() {
        return m_Extension.equalsIgnoreCase(FILE_FORMART_ECXEL_97_TO_2003);
    }

    /**
     * The HTML file refers to attached files by their absolute path. This strips the output file's
     * folder from every line so the links become relative. For example, with output
     * "C:\out\r.html", the link "C:\out\r\img.png" becomes "r\img.png".
     */
    private void fixHtmlOutputLinks() {
        String name = Paths.get(m_OutputFilename).getFileName().toString();
        String path = m_OutputFilename.substring(0, m_OutputFilename.length() - name.length());
        replaceInFile(m_OutputFilename, path, "");
    }

    private void replaceInFile(String fileName, String search, String replace) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new FileReader(fileName, StandardCharsets.UTF_8))) {
            String line = in.readLine();
            while (line != null) {
                // Pattern.quote makes backslashes and dots in the path match literally. The empty
                // replacement contains no "$" or "\" that replaceAll would interpret.
                String newLine = line.replaceAll(Pattern.quote(search), replace);
                lines.add(newLine);
                line = in.readLine();
            }
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.WARNING, "Error while replacing file content: file not found", e);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Error while replacing file content: Could not open file", e);
        }

        try {
            PrintWriter out = new PrintWriter(fileName, StandardCharsets.UTF_8);
            for (String l : lines) {
                out.println(l);
            }
            out.close();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Error while replacing file content: file not found", e);
        }
    }

    /**
     * Ermittelt den Formatstring für ein spezifisches Zellenformat.
     *
     * @param ctx Der Formatkontext (mit Einstellungen)
     * @param showThousandSeparator Anzeige vom Format-Tausendertrennzeichen, der
     * in "pattern" enthalten ist oder nicht.
     * @return An dieser Stelle wird der Formatstring für Aspose CElls
     * zurückgegeben.
     */
    public static String getCustomCellFormat(IFormatContext ctx, boolean showThousandSeparator) {
        // Number of decimal places from format, otherwise three
        int decimalPlaces = ctx.lookup(IDecimalFormatSpec.class).map(s -> s.getMinimumFractionDigits()).orElse(3);

        // For example, 2 decimal places with the separator give "#,##0.00", and 0 places without
        // it give "0". A negative value behaves like 0.
        String pattern = showThousandSeparator ? "#,##0" : "0";
        StringBuilder sb = new StringBuilder(pattern);
        if (decimalPlaces > 0) {
            sb.append(".");
        }

        for (int i = 0; i < decimalPlaces; i++) {
            sb.append("0");
        }
        return sb.toString();
    }

    /**
     * Fügt dem Ausgabe-Dateinamen ein zusätzliches benutzerdefiniertes
     * Zeichenfolge an (vor die Erweiterung).
     *
     * @param customText Der benutzerdefinierte Text, der vor dem ".xls[x]"
     * hinzugefügt werden soll.
     */
    protected void addOutputFilenameExtension(String customText) {
        String fullPath = FilenameUtils.getFullPath(m_OutputFilename);
        String baseName = FilenameUtils.getBaseName(m_OutputFilename);
        String fileExt = FilenameUtils.getExtension(m_OutputFilename);
        // For example, "C:\out\report.xlsx" with "_A" becomes "C:\out\report_A.xlsx".
        m_OutputFilename = String.format("%s%s%s.%s", fullPath, baseName, customText, fileExt);
    }

    /**
     * Erzeugt einen eindeutigen Arbeitsblattnamen für ein Excel-Arbeitsbuch.
     * Bei ungültigen Zeichen werden diese entfernt und der String ggf. gekürzt
     * (Max. Länge 27 Zeichen).
     *
     * @param name der Wunschname des Arbeitsblatts
     * @return Der eindeutige (ggf. geänderte) Name für das Arbeitsblatt. Wirft
     * Exception, falls kein eindeutiger Name gefunden wurde.
     */
    protected String getUniqueWorksheetName(String name) throws Exception {
        String regexRemoveInvalidExcelWorksheetChars = "[:\\\\/?*\\[\\]]";
        // 27 characters plus "#" and at most three digits (k stays below 1000) gives at most 31
        // characters, which is Excel's sheet-name limit.
        int maxWorksheetNameLength = 27; // Include spaces for unique postfix

        // Collapse double spaces
        name = name.replaceAll("  ", " ");

        // remove invalid characters
        name = name.replaceAll(regexRemoveInvalidExcelWorksheetChars, "");

        // truncate if necessary
        if (name.length() > maxWorksheetNameLength) {
            // The trim runs only when the name was truncated, so a short name keeps its leading
            // and trailing spaces.
            name = name.substring(0, maxWorksheetNameLength).trim();
        }

        // Test original name first
        if (m_Workbook.getWorksheets().get(name) == null) {
            return name;
        }

        // Name already exists: append unique postfix
        for (int k = 0; k < 1000; k++) {
            String temp = name + "#" + k;
            if (m_Workbook.getWorksheets().get(temp) == null) {
                return temp;
            }
        }

        // No unique name could be generated
        throw new Exception("Cannot create worksheet with unique name.");
    }

    protected void setRowsPerPage(int rows) {
        m_RowsPerPage = rows;
    }

    /**
     * Liefert die Zeile innerhalb der Druckseite.
     *
     * @param rowId Die Zeilennummer in einem Arbeitsblatt.
     * @return Die Position der Zeile auf ihrer Druckseite.
     */
    protected int getPageRowId(int rowId) {
        // Rows are counted from 0. With 50 rows per page, row 73 is row 23 of its page.
        // m_RowsPerPage must be positive, or this division throws.
        return rowId % m_RowsPerPage;
    }
    
    /**
     * Liefert für eine rowId nächst-mögliche Zeile in einem Arbeitsblatt, die 
     * am Anfang einer Druckseite liegt.
     *
     * @param rowId Tabellenzeile in einem Arbeitsblatt.
     * @return Die erste Zeile der nächsten Druckseite oder rowId, falls diese bereits am Seitenanfang liegt.
     */
    protected int getNextPageRowId(int rowId) {
        int pageId = rowId / m_RowsPerPage;
        int pageRowId = rowId % m_RowsPerPage;
        if (pageRowId == 0) {
            return rowId;
        }
        
        // With 50 rows per page, row 73 gives 100 and row 100 stays 100.
        return (pageId + 1) * m_RowsPerPage;
    }
    
    /**
     * Liefert für eine rowId nächst-mögliche Zeile in einem Arbeitsblatt, die 
     * am Anfang einer Druckseite liegt. Berücksichtigt ausgeblendete Zeilen 
     * in der Berechnung.
     *
     * @param rowId Tabellenzeile in einem Arbeitsblatt.
     * @param hiddenRows Anzahl der ausgeblendeten Zeilen.
     * @return Die erste Zeile der nächsten Druckseite oder rowId, falls diese bereits am Seitenanfang liegt.
     */
    protected int getNextPageRowId(int rowId, int hiddenRows) {
        // Hidden rows shift page starts down by hiddenRows. With 50 rows per page, rowId 73 and 5
        // hidden rows give 68 visible rows, so the result is 2 * 50 + 5 = 105.
        int pageId = (rowId - hiddenRows) / m_RowsPerPage;
        int pageRowId = (rowId - hiddenRows) % m_RowsPerPage;
        if (pageRowId == 0) {
            return rowId;
        }

        return (pageId + 1) * m_RowsPerPage + hiddenRows;
    }
    
    /**
     * Prüft, ob zwei Zeilen derselben Druckseite angehören.
     * Die Zeilenreihenfolge ist irrelevant.
     * 
     * @param rowId1 Zeilennummer in einem Arbeitsblatt.
     * @param rowId2 Zeilennummer in einem Arbeitsblatt.
     * @return true, wenn sich beide rowId auf derselben Seite befinden.
     */
    protected boolean isSamePage(int rowId1, int rowId2) {
            // Hidden rows are not considered. With 50 rows per page, rows 49 and 50 are on
            // different pages.
            return (rowId1 / m_RowsPerPage) == (rowId2 / m_RowsPerPage);
    }
    
    protected void addBase64DataImageToWorksheet(Worksheet worksheet, int upperLeftRow, int upperLeftColumn, String logo, int width, int height) throws IOException, Exception {
        try (InputStream is = new ByteArrayInputStream(Base64.getDecoder().decode(logo.getBytes()))) {
            // Scale image to fit into width/height
            BufferedImage image = ImageIO.read(is);
            image = scaleExact(image, new Dimension(width, height));
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The image is re-encoded as PNG so the worksheet receives the scaled pixels, not the
            // original bytes.
            ImageIO.write(image, "png", baos);
            
            try (InputStream is2 = new ByteArrayInputStream(baos.toByteArray())) {
                worksheet.getPictures().add(upperLeftRow, upperLeftColumn, is2);
            }
        }
    }
    
    protected BufferedImage scaleExact(BufferedImage img, Dimension d) {
        // Uses one factor for both axes, so the aspect ratio is kept and the image fits inside d.
        // For example, 400x100 into 200x200 gives factor 0.5 and a 200x50 result.
        float sx = d.width / (float) img.getWidth();
        float sy = d.height / (float) img.getHeight();
        float factor = Math.min(sx, sy);

        // The casts truncate, so a very small factor can give a width or height of 0, and
        // BufferedImage rejects that with an IllegalArgumentException.
        int w = (int) (img.getWidth() * factor);
        int h = (int) (img.getHeight() * factor);
        // The target has no alpha channel, so transparency in the source is not kept.
        int type = BufferedImage.TYPE_INT_RGB;

        BufferedImage scaled = new BufferedImage(w, h, type);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();

        return scaled;
    }

    /**
     * Gibt einen Bereich für benamte Zellenbereiche für PrintArea in Excel zurück.
     * @param row1 Zeile der oberen Zelle, die eingeschlossen wird.
     * @param col1 Spalte der oberen Zelle, die eingeschlossen wird.
     * @param row2 Zeile der unteren Zelle, die eingeschlossen wird.
     * @param col2 Spalte der unteren Zelle, die eingeschlossen wird.
     * @return Der Bereichsname im Format "[ZelleOben]:[ZelleUnten]"
     */
    public static String getAreaName(int row1, int col1, int row2, int col2) {
        // Indices are zero-based: (0, 0, 9, 2) gives "A1:C10".
        return CellsHelper.cellIndexToName(row1, col1) + ":" + CellsHelper.cellIndexToName(row2, col2);
    }
}
