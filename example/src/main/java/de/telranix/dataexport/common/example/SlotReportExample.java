package de.telranix.dataexport.common.example;

import com.aspose.cells.Worksheet;

import de.telranix.dataexport.common.core.AsposeCellsReport;
import de.telranix.dataexport.common.core.CSVReport;
import de.telranix.dataexport.common.core.TimerangeHelper;
import de.telranix.dataexport.common.core.TimerangeHelper.TimerangeDataHolder;
import de.telranix.pasw.configurationitems.spi.FileAction;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Splits a period into day slots and writes them (name, start, end) to a CSV file and to the named
 * spreadsheet, PDF or HTML file, as an export plug-in would. The reports do not read the project,
 * so none is handed in.
 * <p>
 * Arguments: start date, end date (ISO, both included), output file (.xlsx, .xls, .pdf or .html).
 */
public class SlotReportExample {

    private static String time(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString();
    }

    static class SlotCsv extends CSVReport {

        SlotCsv(String file) {
            super(null, file, FileAction.Override);
        }

        void write(List<TimerangeDataHolder> slots) throws IOException {
            openFile();
            for (TimerangeDataHolder slot : slots) {
                writeValue(slot.m_Name);
                writeDelimiter();
                writeValue(time(slot.m_TrStart));
                writeDelimiter();
                writeValue(time(slot.m_TrEnd));
                writeLinebreak();
            }
            closeFile();
        }
    }

    static class SlotSheet extends AsposeCellsReport {

        SlotSheet(String file) {
            super(null, file, FileAction.Override);
        }

        void write(List<TimerangeDataHolder> slots) throws Exception {
            openWorkbook();
            Worksheet sheet = m_Workbook.getWorksheets().add(getUniqueWorksheetName("Day slots"));
            for (int row = 0; row < slots.size(); row++) {
                TimerangeDataHolder slot = slots.get(row);
                sheet.getCells().get(row, 0).putValue(slot.m_Name);
                sheet.getCells().get(row, 1).putValue(time(slot.m_TrStart));
                sheet.getCells().get(row, 2).putValue(time(slot.m_TrEnd));
            }
            closeWorkbook();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: SlotReportExample <start date> <end date> <output file>");
            System.exit(2);
        }
        ZoneId zone = ZoneId.systemDefault();
        long start = LocalDate.parse(args[0]).atStartOfDay(zone).toInstant().toEpochMilli();
        long end = LocalDate.parse(args[1]).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() - 1;
        TimerangeHelper timerange = new TimerangeHelper(start, end);
        timerange.createSlotsByDay();

        // Absolute, so that the HTML report can make its links relative to the output folder.
        Path output = Paths.get(args[2]).toAbsolutePath();
        try {
            new SlotSheet(output.toString()).write(timerange.m_Timeranges);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.out.println("wrote " + output);
        String csv = FilenameUtils.removeExtension(output.toString()) + ".csv";
        new SlotCsv(csv).write(timerange.m_Timeranges);
        System.out.println("wrote " + csv);
    }
}
