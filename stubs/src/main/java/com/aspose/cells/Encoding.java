// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Encoding {

    private final Charset m_Charset;

    private Encoding(Charset charset) {
        m_Charset = charset;
    }

    public static Encoding getUTF8() {
        return new Encoding(StandardCharsets.UTF_8);
    }

    Charset getCharset() {
        return m_Charset;
    }
}
