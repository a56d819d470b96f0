package de.telranix.dataexport.common.core;

import de.telranix.pasw.configurationitems.spi.FileAction;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.FileSystems;

import org.netbeans.api.project.Project;

/**
 * Repräsentiert einen CSV-Bericht.
 */
public class CSVReport {

    protected final static String UTF_8 = "UTF-8";
    /**
     * A Java charset name for Windows-1252. It is passed to OutputStreamWriter as the file
     * encoding.
     */
    protected final static String ANSI = "Cp1252";

    protected final Project m_Project;
    protected final FileAction m_FileAction;
    protected final String m_OutputFilename;

    protected String m_Delimiter;
    protected String m_Encoding;
    protected String m_Linebreak;
    /**
     * Stays null until openFile, so every write and closeFile must come after openFile.
     */
    protected Writer m_Writer;

    /**
     * Konstruktor mit eigenem Encoding.
     *
     * @param project Das aktuelle Projekt (für Einstellungen)
     * @param outputFilename Der Dateiname (inkl. Pfad) für den Bericht
     * @param fileAction Die Aktion für den Bericht (Modifizieren oder
     * überschreiben)
     * @param encoding Das Encoding für die CSV-Datei
     */
    public CSVReport(Project project, String outputFilename, FileAction fileAction, String encoding) {
        m_Project = project;
        m_OutputFilename = outputFilename;
        m_FileAction = fileAction;
        m_Delimiter = ",";
        m_Linebreak = "\n";
        m_Writer = null;
        m_Encoding = encoding;
    }

    /**
     * Konstruktor mit Standard-Encoding UTF-8.
     *
     * @param project Das aktuelle Projekt (für Einstellungen)
     * @param outputFilename Der Dateiname (inkl. Pfad) für den Bericht
     * @param fileAction Die Aktion für den Bericht (Modifizieren oder
     * überschreiben)
     */
    public CSVReport(Project project, String outputFilename, FileAction fileAction) {
        this(project, outputFilename, fileAction, CSVReport.UTF_8);
    }

    /**
     * Öffnet die CSV-Datei.
     *
     * @throws IOException wird erzeugt, falls die CSV-Datei nicht geöffnet
     * werden konnte.
     */
    protected void openFile() throws IOException {
        // Modify appends to an existing file
        boolean append = m_FileAction.equals(FileAction.Modify);
        // The boolean is FileOutputStream's append flag: Modify appends to an existing file, and
        // every other action truncates it.
        m_Writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FileSystems.getDefault().getPath(m_OutputFilename).toString(), append), m_Encoding));
    }

    /**
     * Schließt die CSV-Datei und speichert auf der Festplatte.
     *
     * @see #openFile()
     *
     * @throws IOException wird geworfen, wenn die Datei nicht geschrieben
     * oder geschlossen werden kann.
     */
    public void closeFile() throws IOException {
        // Closing flushes the buffered writer. Without it, the end of the data may never reach the
        // file.
        m_Writer.close();
    }

    /**
     * Schreibt den angegebenen Wert in die CSV-Datei.
     *
     * @param v Der zu schreibende Wert
     */
    public void writeValue(String v) throws IOException {
        // The value is written unchanged, without quoting. Callers must escape delimiters or line
        // breaks inside values themselves.
        m_Writer.write(v);
    }

    /**
     * Schreibt ein Trennzeichen in die CSV-Datei (gemäß aktuellen Einstellungen).
     */
    public void writeDelimiter() throws IOException {
        m_Writer.write(m_Delimiter);
    }

    /**
     * Schreibt einen Zeilenumbruch in die CSV-Datei (gemäß aktuellen Einstellungen).
     */
    public void writeLinebreak() throws IOException {
        m_Writer.write(m_Linebreak);
    }
}
