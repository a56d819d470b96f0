// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class PictureCollection {

    private final Sheet m_Sheet;

    PictureCollection(Sheet sheet) {
        m_Sheet = sheet;
    }

    /**
     * Adds a PNG picture in its own size with its upper left corner at the zero-based cell.
     */
    public void add(int upperLeftRow, int upperLeftColumn, InputStream png) throws IOException {
        Workbook book = m_Sheet.getWorkbook();
        int pictureIndex = book.addPicture(png.readAllBytes(), Workbook.PICTURE_TYPE_PNG);
        ClientAnchor anchor = book.getCreationHelper().createClientAnchor();
        anchor.setRow1(upperLeftRow);
        anchor.setCol1(upperLeftColumn);
        Drawing<?> drawing = m_Sheet.getDrawingPatriarch() == null ? m_Sheet.createDrawingPatriarch()
                : m_Sheet.getDrawingPatriarch();
        drawing.createPicture(anchor, pictureIndex).resize();
    }
}
