// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

/**
 * Images are written as they are, so transparency is always kept.
 */
public class ImageOrPrintOptions {

    public void setTransparent(boolean transparent) {
    }
}
