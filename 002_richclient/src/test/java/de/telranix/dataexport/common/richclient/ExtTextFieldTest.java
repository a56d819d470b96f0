/*
 * Checks ExtTextField's input rules: the fixed prefix, digit grouping that is removed while
 * editing, length and digit limits, what typing refuses only while focused with change reaction
 * on, the empty value becoming "0", and when the placeholder shows. The tests drive focus and keys
 * through the field's own handlers and type through its document. getText() leaves out the prefix,
 * while content() shows the whole document. The US locale makes grouping use commas and decimals
 * use a dot.
 */
package de.telranix.dataexport.common.richclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExtTextFieldTest {

    @BeforeAll
    static void englishSymbols() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Calling the handlers directly means no window or real focus owner is needed.
     */
    private static void focus(ExtTextField field) {
        field.focusGained(new FocusEvent(field, FocusEvent.FOCUS_GAINED));
    }

    private static void blur(ExtTextField field) {
        field.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
    }

    /**
     * The test appends through the document, so any check the document makes on insertions runs
     * just as it would for typing.
     */
    private static void type(ExtTextField field, String text) throws BadLocationException {
        field.getDocument().insertString(field.getDocument().getLength(), text, null);
    }

    private static String content(ExtTextField field) throws BadLocationException {
        return field.getDocument().getText(0, field.getDocument().getLength());
    }

    @Test
    void numberWithPrefixIsGroupedOnFocusLossAndUngroupedWhileEditing() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions("EUR ", 6, ExtTextField.USE_INTEGER);
        field.setText("1234");
        // Without focus the number is shown grouped and behind the prefix.
        assertEquals("EUR 1,234", content(field));

        focus(field);
        // Gaining focus removes the grouping, so "1234" can be edited as plain digits.
        assertEquals("EUR 1234", content(field));
        type(field, "5");
        blur(field);

        assertEquals("EUR 12,345", content(field));
        assertEquals("12,345", field.getText());
        assertEquals(12345, field.getIntegerValue());
        assertEquals(12345L, field.getLongValue());

        ExtTextField empty = new ExtTextField();
        empty.setOptions("EUR ", 6, ExtTextField.USE_INTEGER);
        // Even an empty field shows the prefix ahead of the first typed digit.
        focus(empty);
        type(empty, "7");
        assertEquals("EUR 7", content(empty));
    }

    @Test
    void wrongOrOverlongInputIsRefusedOnlyWhileFocusedWithChangeReaction() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions(3, ExtTextField.USE_INTEGER);
        // Before the field has had focus, a letter is accepted.
        type(field, "x");
        assertEquals("x", content(field));

        field.setText("12");
        focus(field);
        type(field, "x");
        // "34" would make four digits with only three allowed, so the whole insertion is refused,
        // not cut to "3".
        type(field, "34");
        assertEquals("12", content(field));
        type(field, "3");
        assertEquals("123", content(field));

        field.setChangeReact(false);
        type(field, "x");
        // With change reaction off, no input check runs.
        assertEquals("123x", content(field));
    }

    @Test
    void doubleInputLimitsIntegerAndDecimalDigits() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptionsForDouble(3, 2);
        focus(field);
        // Traced: 1, 2 and 3 fill the integer digits and 4 is refused. After the dot, 5 and 6 fill
        // the decimals and 7 is refused. The second dot and the letter are refused too, which
        // leaves "123.56".
        for (String c : new String[] { "1", "2", "3", "4", ".", "5", "6", "7", ".", "a" }) {
            type(field, c);
        }
        assertEquals("123.56", content(field));
        blur(field);
        assertEquals("123.56", field.getText());

        // setText is not held to three integer digits, and it pads to two decimals: 1234.5 becomes
        // "1,234.50".
        field.setText("1234.5");
        assertEquals("1,234.50", field.getText());
        assertEquals(1234.5, field.getDoubleValue());
    }

    @Test
    void emptyNumberBecomesZeroWithoutPlaceholder() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions(5, ExtTextField.USE_LONG);
        focus(field);
        blur(field);
        // An empty number field becomes "0" on focus loss, and the change reaction stays on.
        assertEquals("0", field.getText());
        assertTrue(field.isChangeReact());
    }

    @Test
    void textPrefixIsKeptAndCannotBeDeleted() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions("ID-", 4, ExtTextField.USE_TEXT);
        field.setText("ab");
        assertEquals("ID-ab", content(field));
        assertEquals("ab", field.getText());

        focus(field);
        type(field, "cde");
        // "cde" would make five characters against a limit of four, so it is refused whole.
        // setText, however, cuts "vwxyz" down to "vwxy".
        assertEquals("ab", field.getText());
        type(field, "cd");
        assertEquals("abcd", field.getText());
        field.setText("vwxyz");
        assertEquals("vwxy", field.getText());

        // Caret 3 sits right after "ID-". A backspace there is consumed, so the prefix stays.
        field.setCaretPosition(3);
        KeyEvent backspace = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_BACK_SPACE,
                KeyEvent.CHAR_UNDEFINED);
        field.keyPressed(backspace);
        assertTrue(backspace.isConsumed());

        field.setCaretPosition(6);
        // Home moves the caret to just after the prefix, not to 0.
        KeyEvent home = new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
        field.keyPressed(home);
        assertEquals(3, field.getCaretPosition());
    }

    @Test
    void placeholderAlwaysShowsOnEmptyText() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions(5, ExtTextField.USE_INTEGER);
        field.setPlaceHolder("amount");
        // The placeholder shows only after focus loss, and only while the text is empty.
        assertFalse(field.isShowPlaceHolderVisible());

        blur(field);
        assertTrue(field.isShowPlaceHolderVisible());
        assertEquals("", field.getText());
        focus(field);
        assertFalse(field.isShowPlaceHolderVisible());

        type(field, "7");
        blur(field);
        assertFalse(field.isShowPlaceHolderVisible());
        assertEquals("7", field.getText());
    }

    @Test
    void placeholderNoChangeShowsWhileNoChangeFlagIsSet() throws Exception {
        ExtTextField field = new ExtTextField();
        field.setOptions(5, ExtTextField.USE_INTEGER);
        field.setPlaceHolder("unchanged", ExtTextField.ShowPlaceHolder.NOCHANGE);
        field.setText("4000");

        // With NOCHANGE the placeholder shows on blur while the no-change flag is set, even though
        // the field holds 4000.
        field.setNoChange(true);
        blur(field);
        assertTrue(field.isShowPlaceHolderVisible());

        focus(field);
        field.setNoChange(false);
        blur(field);
        assertFalse(field.isShowPlaceHolderVisible());
        assertEquals("4,000", field.getText());

        // A null placeholder turns placeholder use off entirely.
        field.setPlaceHolder(null);
        assertFalse(field.usePlaceHolder());
    }
}
