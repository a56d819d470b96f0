/*
 * A formatted text field that keeps a fixed prefix in front of the user's text and limits its
 * length. A mode, set through the setOptions methods, decides whether it takes free text,
 * currency, integer, long or decimal input. Every insert goes through ExtDocument, which checks
 * the text as it would read afterwards, but only while the field has focus and change reaction is
 * on. focusGained hides the placeholder label and strips grouping separators for editing;
 * focusLost either shows the placeholder or reformats the number with grouping through setText.
 * Decimal mode formats with the DecimalFormat built in setOptionsForDouble; integer and long modes
 * use the NumberFormat built in setUse.
 */
package de.telranix.dataexport.common.richclient;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ExtTextField extends JFormattedTextField implements KeyListener, FocusListener, IChangeManager {

    /**
     * Fixed text at the start of the field: setText adds it, getText strips it, and keyPressed
     * keeps the caret behind it.
     */
    private String m_PreString;
    private int m_PreStringLength;
    /**
     * Regex tail that ExtDocument places after "^" and the prefix, then matches against the whole
     * prospective text; only currency, integer, long and decimal modes test it.
     */
    private String m_KeyAllowed;
    /**
     * Number of characters allowed after the prefix: 40 by default, preDecimal + decimal + 1 in
     * decimal mode, and 3 for currency.
     */
    private int m_MaxLength;
    private int m_Decimal;
    private int m_Use;
    /**
     * initExtTextField, at the end of the constructor, replaces both separators with those of the
     * default locale.
     */
    private String m_DecimalPoint;
    private String m_ThousandSeparator;
    private NumberFormat m_NumberFormat;
    private DecimalFormat m_DecimalFormat;
    private DecimalFormatSymbols m_DecimalFormatSymbols;
    private boolean m_UsePlaceHolder = false;
    /**
     * Set by the constructor and the focus handlers and read only by ExtDocument, where true means
     * the checks run.
     */
    private boolean m_IgnoreFormat;

    private JLabel m_LabelPlaceHolder = null;

    public static final int USE_TEXT = 0;
    public static final int USE_INTEGER = 1;
    public static final int USE_DOUBLE = 2;
    public static final int USE_LONG = 3;
    public static final int USE_CURRENCY = 4;
    // ALWAYS: Placeholder bei leerem Inhalt anzeigen, NOCHANGE: wenn der Inhalt nicht veraendert wurde
    public enum ShowPlaceHolder {
        ALWAYS, NOCHANGE
    };

    /**
     * Null until a setPlaceHolder call; focusLost compares it with ALWAYS and NOCHANGE.
     */
    private ShowPlaceHolder showPlaceHolder;

    /**
     * Besides telling callers whether to react, false makes ExtDocument insert text unchecked;
     * setTextWithoutChange and focusLost rely on this.
     */
    private boolean changeReact = true;
    private boolean noChange = false;

    public ExtTextField() {
        super();
        m_PreString = "";
        m_PreStringLength = 0;
        m_KeyAllowed = null;
        m_MaxLength = 40;
        m_Decimal = 2;
        m_Use = USE_TEXT;
        m_DecimalPoint = ".";
        m_ThousandSeparator = ",";
        m_IgnoreFormat = false;
        initExtTextField();
    }

    public void setOptions(String preString, int maxLength, int use) {
        setPreString(preString);
        setMaxLength(maxLength);
        setUse(use);
    }

    public void setOptions(int maxLength, int use) {
        setPreString("");
        setMaxLength(maxLength);
        setUse(use);
    }

    public void setOptionsForString(int maxLength) {
        setOptions(maxLength, USE_TEXT);
    }

    public void setOptionsForCurrency() {
        setOptions(3, USE_CURRENCY);
    }

    /**
     * The maximum length counts the digits on both sides plus the separator. preDecimal 5 and
     * decimal 2 give 8, and ExtDocument then allows 8 - 2 - 1 = 5 integer digits. With decimal 2,
     * the pattern gives at least one integer digit and two decimals, so 1234.5 formats as 1,234.50
     * where the locale groups with commas.
     */
    public void setOptionsForDouble(int preDecimal, int decimal) {
        setOptions(preDecimal + decimal + 1, USE_DOUBLE);
        String sDecimalPattern = ".00";
        if (decimal == 1) {
            sDecimalPattern = ".0";
        } else if (decimal == 0) {
            sDecimalPattern = "";
        }

        m_DecimalFormat = new DecimalFormat("###################################0" + sDecimalPattern + "######",
                this.m_DecimalFormatSymbols);
        m_DecimalFormat.setGroupingUsed(true);
        m_DecimalFormat.setGroupingSize(3);

        setDecimal(decimal);
    }

    /**
     * Caches the length, which getText, setText, keyPressed and ExtDocument use as the offset
     * where the user's text starts.
     */
    private void setPreString(String preString) {
        m_PreString = preString;
        m_PreStringLength = m_PreString.length();
    }

    private void setMaxLength(int maxLength) {
        m_MaxLength = maxLength;
    }

    private void setDecimal(int maxDecimal) {
        m_Decimal = maxDecimal;
    }

    /**
     * Integer and long modes also build a grouping NumberFormat from the component's locale;
     * setText uses it.
     */
    private void setUse(int use) {
        m_Use = use;
        switch (m_Use) {
        case USE_CURRENCY:
            m_KeyAllowed = "?[0-9a-zA-Z$" + '\u20ac' + '\u00a3' + '\u00a5' + "]+$";
            break;

        case USE_DOUBLE:
            // Digits, then at most one escaped decimal separator, then digits. With "." this is
            // [0-9]*\.{0,1}[0-9]*$, so "12.5" and "12." pass but "1.2.3" fails.
            m_KeyAllowed = "[0-9]*\\" + m_DecimalPoint + "{0,1}[0-9]*$";
            break;

        case USE_INTEGER:
        case USE_LONG:
            m_NumberFormat = NumberFormat.getNumberInstance(this.getLocale());
            m_NumberFormat.setGroupingUsed(true);
            m_KeyAllowed = "?[0-9]+$";
            break;
        case USE_TEXT:
        default:
            // kein null, sonst Stacktrace beim Regex-Vergleich
            m_KeyAllowed = "";
            break;
        }
    }

    // ------------
    // Placeholder
    // ------------
    // Label, das bei Bedarf ueber den Text gelegt wird
    public void setPlaceHolder(String placeHolder) {
        setPlaceHolder(placeHolder, true);
    }

    public void setPlaceHolder(String placeHolder, boolean enabled) {
        setPlaceHolder(placeHolder, ShowPlaceHolder.ALWAYS, enabled);
    }

    public void setPlaceHolder(String placeHolder, ShowPlaceHolder show) {
        setPlaceHolder(placeHolder, show, true);
    }

    /**
     * The label is created once and laid over the field through a BorderLayout; later calls only
     * change its text. A null or empty text removes it and turns placeholders off; otherwise
     * enabled turns them on or off. It starts hidden, and focusLost shows it.
     */
    public void setPlaceHolder(String placeHolder, ShowPlaceHolder show, boolean enabled) {
        showPlaceHolder = show;
        if (placeHolder != null && !placeHolder.isEmpty()) {
            if (this.m_LabelPlaceHolder == null) {
                this.m_LabelPlaceHolder = new JLabel(placeHolder);
                this.m_LabelPlaceHolder.setFont(this.getFont().deriveFont(Font.ITALIC));
                this.m_LabelPlaceHolder.setForeground(this.getForeground());
                this.m_LabelPlaceHolder.setBackground(this.getBackground());
                // The field's insets are copied as an empty border so the placeholder text starts
                // where typed text would.
                this.m_LabelPlaceHolder.setBorder(new EmptyBorder(this.getInsets()));
                this.m_LabelPlaceHolder.setHorizontalAlignment(SwingConstants.LEADING);
                // Opaque, so the field's own text is hidden while the label shows.
                this.m_LabelPlaceHolder.setOpaque(true);

                // The label is added without a constraint, so it takes the BorderLayout centre and
                // covers the whole field.
                this.setLayout(new BorderLayout());
                this.add(this.m_LabelPlaceHolder);
                m_UsePlaceHolder = enabled;
                this.m_LabelPlaceHolder.setVisible(false);
            } else {
                this.m_LabelPlaceHolder.setText(placeHolder);
                m_UsePlaceHolder = enabled;
            }
        } else {
            if (this.m_LabelPlaceHolder != null) {
                this.remove(m_LabelPlaceHolder);
                this.m_LabelPlaceHolder = null;
            }
            m_UsePlaceHolder = false;
        }
    }

    /**
     * Does nothing while placeholders are off. usePlaceHolder is true only when the label exists,
     * so the label is never null here.
     */
    public void showPlaceHolder(boolean show) {
        if (usePlaceHolder()) {
            this.m_LabelPlaceHolder.setVisible(show);
        }
    }

    public boolean usePlaceHolder() {
        return this.m_UsePlaceHolder;
    }

    public boolean isShowPlaceHolderVisible() {
        return this.m_LabelPlaceHolder != null && this.m_LabelPlaceHolder.isVisible();
    }

    /**
     * The placeholder keeps the normal foreground only while it is visible and the field is
     * enabled; in every other case it takes the disabled text colour.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (usePlaceHolder()) {
            if (isShowPlaceHolderVisible() && enabled) {
                // Anzeige des Placeholders und Eingaben erlaubt
                m_LabelPlaceHolder.setForeground(this.getForeground());
            } else {
                m_LabelPlaceHolder.setForeground(this.getDisabledTextColor());
            }
        }
    }

    public boolean isInteger() {
        return m_Use == ExtTextField.USE_INTEGER;
    }

    public boolean isLong() {
        return m_Use == ExtTextField.USE_LONG;
    }

    public boolean isDouble() {
        return m_Use == ExtTextField.USE_DOUBLE;
    }

    public boolean isText() {
        return m_Use == ExtTextField.USE_TEXT;
    }

    public boolean isCurrency() {
        return m_Use == ExtTextField.USE_CURRENCY;
    }

    /**
     * Replacing the document routes every insert, whether typed, pasted or from setText, through
     * ExtDocument.
     */
    private void initExtTextField() {
        m_DecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
        m_DecimalPoint = String.valueOf(m_DecimalFormatSymbols.getDecimalSeparator());
        m_ThousandSeparator = String.valueOf(m_DecimalFormatSymbols.getGroupingSeparator());
        setDocument(new ExtDocument());
        addKeyListener(this);
        addFocusListener(this);
    }

    /**
     * Returns what follows the prefix, or "" when the prefix is absent or nothing follows it. With
     * prefix "P-", "P-12" gives "12" and "P-" gives "". With an empty prefix the whole text is
     * returned.
     */
    @Override
    public String getText() {
        String txt = super.getText();
        if (txt.contains(m_PreString) && txt.length() > m_PreStringLength) {
            txt = txt.substring(m_PreStringLength);
        } else {
            txt = "";
        }
        return txt;
    }

    /**
     * Null text throws. In numeric modes the text after the prefix must be a plain number: grouped
     * input such as "1,234" makes valueOf throw NumberFormatException.
     */
    @Override
    public void setText(String text) {
        // The prefix is added only when the text lacks it. In numeric modes the part after it is
        // then reformatted: in decimal mode with two decimals, "1234.5" becomes "1,234.50" where
        // commas group.
        if (!text.contains(m_PreString)) {
            text = m_PreString + text;
        }
        if (isDouble())
            text = m_PreString + m_DecimalFormat.format(Double.valueOf(text.substring(m_PreStringLength)));
        else if (isLong() || isInteger()) {
            text = m_PreString + m_NumberFormat.format(Long.valueOf(text.substring(m_PreStringLength)));
        }
        super.setText(text);
    }

    /**
     * With change reaction off, ExtDocument inserts the text without its length and pattern
     * checks.
     */
    public void setTextWithoutChange(String str) {
        boolean cr = this.isChangeReact();
        this.setChangeReact(false);
        this.setText(str);
        this.setChangeReact(cr);
    }

    /**
     * Grouping separators are removed before parsing, so "1,234" gives 1234 where commas group.
     * Empty text gives null; any other non-digit throws NumberFormatException.
     */
    public Integer getIntegerValue() {
        String txt = getText();
        if (txt != null && !txt.isEmpty()) {
            txt = txt.replace(m_ThousandSeparator, "");
            if (txt.isEmpty()) {
                return null;
            } else {
                return Integer.valueOf(txt);
            }
        } else {
            return null;
        }
    }

    public Long getLongValue() {
        String txt = getText();
        if (txt != null && !txt.isEmpty()) {
            txt = txt.replace(m_ThousandSeparator, "");
            if (txt.isEmpty()) {
                return null;
            } else {
                return Long.valueOf(txt);
            }
        } else {
            return null;
        }
    }

    /**
     * After grouping is removed, the locale's decimal character becomes '.', the only one
     * Double.valueOf reads. With German symbols, "1.234,5" turns into "1234,5" and then "1234.5".
     */
    public Double getDoubleValue() {
        String txt = getText();
        if (txt != null && !txt.isEmpty()) {
            txt = txt.replace(m_ThousandSeparator, "");
            if (txt.isEmpty()) {
                return null;
            } else {
                txt = txt.replace(m_DecimalPoint.charAt(0), '.');
                if (txt.isEmpty()) {
                    return null;
                } else {
                    return Double.valueOf(txt);
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public void setChangeReact(boolean value) {
        // triggert bei entsprechender Einstellung Aenderung des Flags und im Aufrufer Aktionen
        changeReact = value;
    }

    @Override
    public boolean isChangeReact() {
        return changeReact;
    }

    @Override
    public void setNoChange(boolean value) {
        // triggert keine Aenderung des Flags, gibt aber Feedback an Aufrufer
        noChange = value;
    }

    @Override
    public boolean isNoChange() {
        return noChange;
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * With a prefix length of 3 and the caret at 3, Backspace, Left and Home beep and are
     * consumed. With the caret further right, Home jumps to 3 instead of 0.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        // Cursor darf nicht in den Vorspann-Text wandern
        if (m_PreStringLength > 0) {
            if ((e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_HOME) && getCaretPosition() <= m_PreStringLength) {
                Toolkit.getDefaultToolkit().beep();
                e.consume();
            } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
                setCaretPosition(m_PreStringLength);
                e.consume();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    private boolean showPlaceHolderAlways() {
        return showPlaceHolder == ShowPlaceHolder.ALWAYS;
    }

    private boolean showPlaceHolderNoChange() {
        return showPlaceHolder == ShowPlaceHolder.NOCHANGE;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (usePlaceHolder()) {
            showPlaceHolder(false);
        }
        // Tausendertrenner fuer die Bearbeitung entfernen
        if (isDouble() || isLong() || isInteger()) {
            // super.setText skips the reformatting in setText, so "1,234.50" stays "1234.50" for
            // editing. The prefix is put back because getText removed it.
            super.setText(m_PreString + getText().replace(m_ThousandSeparator, ""));
        }
        // Turns on the input checks in ExtDocument for as long as the field has focus, after the
        // field's own text above went in unchecked.
        m_IgnoreFormat = true;
    }

    /**
     * The placeholder is shown only when placeholders are on and either the mode is ALWAYS with
     * empty text or the mode is NOCHANGE with the no-change flag set. Otherwise numbers are
     * rewritten with change reaction off, so the grouped result bypasses ExtDocument's checks;
     * change reaction is turned on again afterwards.
     */
    @Override
    public void focusLost(FocusEvent e) {
        if ((!usePlaceHolder())
                || !((showPlaceHolderAlways() && getText().isEmpty()) || (showPlaceHolderNoChange() && isNoChange()))) {
            setChangeReact(false);
            if (isDouble()) {
                if (getDoubleValue() == null) {
                    // An empty decimal field becomes 0, shown as 0.00 with two decimals.
                    setText("0");
                } else {
                    // The parsed value is formatted again, so grouping and the format's minimum
                    // decimals replace what was typed: 12.5 becomes 12.50 with two decimals.
                    setText(getDoubleValue().toString()); // den Nachkommeranteil entsprechend Variabledefinition abschneiden
                }
            } else if (isInteger() || isLong()) {
                if (getText() == null || getText().isEmpty()) {
                    setText("0");
                } else {
                    // muss wegen korrigiertem Vorkommemanteil neu gesetzt werden
                    setText(getText());
                }
            }
            setChangeReact(true);
        } else {
            showPlaceHolder(true);
        }
        // The checks stay off until the next focusGained, so setText calls made in the meantime
        // are not filtered.
        m_IgnoreFormat = false;
    }

    /**
     * Each failed check beeps, logs at INFO and drops the whole insert. The only thing ever
     * trimmed is over-long text pasted into an empty text or currency field.
     */
    class ExtDocument extends PlainDocument {

        public ExtDocument() {
            super();
        }

        @Override
        public void insertString(int offset, String text, AttributeSet attributes)
                throws BadLocationException {

            if (isChangeReact() && m_IgnoreFormat && (text != null)) {

                String strTest = "";
                // strTest is the whole text as it would read after the insert, prefix included:
                // inserting "3" at offset 1 into "12" gives "132".
                strTest = getText(0, offset) + text;
                if (offset < getLength()) {
                    strTest = strTest + getText(offset, getLength() - offset);
                }
                // The limit is the maximum plus the prefix length. Numeric input over it is
                // refused. Text and currency input over it is refused unless the field is empty,
                // in which case the paste is cut: with a maximum of 5 and no prefix, "abcdefg"
                // keeps "abcde".
                if (strTest.length() > m_MaxLength + m_PreStringLength) {
                    if (isInteger() || isLong() || isDouble()) {
                        Toolkit.getDefaultToolkit().beep();
                        Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO, "Info: input too long: {0}",
                                strTest);
                        return;
                    } else if (isText() || isCurrency()) {
                        if (this.getLength() != 0) {
                            Toolkit.getDefaultToolkit().beep();
                            Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO,
                                    "Info: input too long for string: {0}",
                                    strTest);
                            return;
                        } else {
                            // Kopieren und Einfuegen eines laengeren Strings
                            text = text.substring(0, m_MaxLength + m_PreStringLength);
                        }
                    }
                }

                if (isInteger() || isLong() || isDouble() || isCurrency()) {

                    if (isDouble()) {
                        int iDecimalPos = strTest.indexOf(m_DecimalPoint);
                        // With a maximum of 8 and 2 decimals, 5 characters are allowed before the
                        // separator; the length measured here includes any prefix.
                        int iPreDecimalLaenge = m_MaxLength - m_Decimal - 1;
                        if (iDecimalPos < 0) {
                            if (strTest.length() > iPreDecimalLaenge) {
                                Toolkit.getDefaultToolkit().beep();
                                Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO,
                                        "Info: number of integer part without decimal places too long: {0}",
                                        strTest);
                                return;
                            }
                        } else if (iDecimalPos > offset) {
                            // vom Dezimaltrenner nach vorne links
                            if (strTest.substring(0, iDecimalPos).length() > iPreDecimalLaenge) {
                                Toolkit.getDefaultToolkit().beep();
                                Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO,
                                        "Info: number of integer part too long: {0}",
                                        strTest);
                                return;
                            }

                        } else {
                            // vom Dezimaltrenner nach hinten rechts
                            int iDecimalLaenge = strTest.substring(iDecimalPos).length() - 1;
                            // Inserting "6" at the end of "123.45" leaves 3 characters after the
                            // separator, more than 2, so the insert is refused.
                            if (iDecimalLaenge > m_Decimal) {
                                Toolkit.getDefaultToolkit().beep();
                                Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO,
                                        "Info: number of decimal places too long: {0}",
                                        strTest);
                                return;
                            }
                        }
                    }
                    // matches tests the whole prospective text, so one unfit character anywhere
                    // rejects the insert.
                    if (!strTest.matches("^" + m_PreString + m_KeyAllowed)) {
                        Toolkit.getDefaultToolkit().beep();
                        Logger.getLogger(ExtTextField.class.getName()).log(Level.INFO,
                                "Info: no match: {0}",
                                strTest);
                        return;
                    }
                }
            }
            // Reached by accepted input and by any insert made while the checks are off.
            super.insertString(offset, text, attributes);
        }
    }

}
