/*
 * Writes rows through a CSVReport subclass and reads the file back to check the default UTF-8
 * output, the append or truncate effect of the file action, and the single-byte ANSI encoding.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.telranix.pasw.configurationitems.spi.FileAction;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSVReportTest {

    @TempDir
    Path dir;

    static class Report extends CSVReport {

        Report(Path file, FileAction action, String encoding) {
            super(null, file.toString(), action, encoding);
        }

        Report(Path file, FileAction action) {
            super(null, file.toString(), action);
        }

        void writeRow(String... values) throws IOException {
            // Each row opens and closes the file anew, so every writeRow call is a separate write
            // governed by the report's FileAction.
            openFile();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    // The delimiter goes only between values, never after the last one.
                    writeDelimiter();
                }
                writeValue(values[i]);
            }
            writeLinebreak();
            closeFile();
        }
    }

    @Test
    void writesValuesAsUtf8() throws Exception {
        Path file = dir.resolve("report.csv");
        new Report(file, FileAction.Override).writeRow("Zähler", "12.5");
        // By default the text is UTF-8, the delimiter a comma and the line break a single "\n".
        assertEquals("Zähler,12.5\n", Files.readString(file, StandardCharsets.UTF_8));
    }

    @Test
    void modifyAppendsAndOverrideTruncates() throws Exception {
        Path file = dir.resolve("report.csv");
        new Report(file, FileAction.Override).writeRow("a");
        // Modify appends to the existing content; the later Override call truncates it again.
        new Report(file, FileAction.Modify).writeRow("b");
        assertEquals("a\nb\n", Files.readString(file));
        new Report(file, FileAction.Override).writeRow("c");
        assertEquals("c\n", Files.readString(file));
    }

    @Test
    void ansiWritesCp1252() throws Exception {
        Path file = dir.resolve("ansi.csv");
        new Report(file, FileAction.Override, CSVReport.ANSI).writeRow("ä€");
        // With ANSI each of the two characters takes a single byte instead of a UTF-8 multibyte
        // sequence, followed by the line break byte.
        assertArrayEquals(new byte[] { (byte) 0xE4, (byte) 0x80, '\n' }, Files.readAllBytes(file));
    }
}
