// Stand-in for the spreadsheet library's API, done with Apache POI and PDFBox (see README).
package com.aspose.cells;

/**
 * The permissions of a PDF; they apply once a password is set.
 */
public class PdfSecurityOptions {

    boolean m_AccessibilityExtractContent = true;
    boolean m_PrintPermission = true;
    boolean m_FillFormsPermission = true;
    boolean m_FullQualityPrintPermission = true;
    String m_OwnerPassword;
    String m_UserPassword;

    public void setAccessibilityExtractContent(boolean allowed) {
        m_AccessibilityExtractContent = allowed;
    }

    public void setPrintPermission(boolean allowed) {
        m_PrintPermission = allowed;
    }

    public void setFillFormsPermission(boolean allowed) {
        m_FillFormsPermission = allowed;
    }

    public void setFullQualityPrintPermission(boolean allowed) {
        m_FullQualityPrintPermission = allowed;
    }

    public void setOwnerPassword(String password) {
        m_OwnerPassword = password;
    }

    public void setUserPassword(String password) {
        m_UserPassword = password;
    }
}
