package de.telranix.dataexport.common.richclient;

import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Combo box UI whose popup takes its width from ExtComboBox.getPopupSize(), so with auto width on
 * it may be wider than the box.
 */
public class ExtComboBoxUI extends BasicComboBoxUI {

    @Override
    protected ComboPopup createPopup() {
        return new ExtComboPopup(comboBox);
    }

    /**
     * The height stays the one computed for the visible rows; only the width follows the box.
     */
    static class ExtComboPopup extends BasicComboPopup {

        ExtComboPopup(JComboBox<Object> comboBox) {
            super(comboBox);
        }

        @Override
        protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
            if (comboBox instanceof ExtComboBox<?> extComboBox) {
                pw = extComboBox.getPopupSize().width;
            }
            return super.computePopupBounds(px, py, pw, ph);
        }
    }
}
