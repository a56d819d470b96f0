/*
 * Checks that ExtComboBox suppresses its change reaction and sets a tooltip when a selection is
 * made without change, and that with auto width on, the popup grows past the box to the widest
 * item. The popup width is read through the real ExtComboPopup. Its computePopupBounds can be
 * called here because the test shares that class's package.
 */
package de.telranix.dataexport.common.richclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExtComboBoxTest {

    /**
     * The test fetches the UI's popup as accessible child 0 and asks it for bounds at the box's
     * current size. Only the resulting width is returned.
     */
    private static int popupWidth(ExtComboBox<String> box) {
        ExtComboBoxUI.ExtComboPopup popup = assertInstanceOf(ExtComboBoxUI.ExtComboPopup.class,
                box.getUI().getAccessibleChild(box, 0));
        Rectangle bounds = popup.computePopupBounds(0, box.getHeight(), box.getWidth(), 100);
        return bounds.width;
    }

    @Test
    void selectionWithoutChangeSuppressesReactionAndSetsTooltip() {
        ExtComboBox<String> box = new ExtComboBox<>(new String[] { "L1", "L2", "L3" });
        List<Boolean> reactDuringChange = new ArrayList<>();
        // The listener records the change-reaction flag at each action event.
        box.addActionListener(e -> reactDuringChange.add(box.isChangeReact()));

        box.setSelectedItemWithoutChange("L2", "second");
        assertEquals("L2", box.getSelectedItem());
        assertEquals("second", box.getToolTipText());

        box.setChangeReact(false);
        box.setSelectedIndexWithoutChange(2);
        assertEquals("L3", box.getSelectedItem());
        assertFalse(box.isChangeReact());

        box.setChangeReact(true);
        box.setSelectedItem("L1", "first");
        // Both without-change selections saw false; the second one also leaves the flag false,
        // since it had been set false by hand before. The tooltip overload fires with the flag
        // reset to true.
        assertEquals(List.of(false, false, true), reactDuringChange);
        assertEquals("first", box.getToolTipText());
    }

    @Test
    void autoWidthPopupIsAtLeastAsWideAsTheWidestItem() {
        ExtComboBox<String> box = new ExtComboBox<>();
        box.setSize(60, 20);
        box.addItem("short");
        box.addItem("a considerably longer channel name");
        int widest = box.getPreferredSize().width;
        assertTrue(widest > 60);

        // Auto width is off by default, so the popup is exactly as wide as the 60-pixel box.
        assertEquals(60, popupWidth(box));
        box.setPopupAutoWidth(true);
        assertEquals(widest, popupWidth(box));

        box.removeAllItems();
        // Once the items are gone, the popup follows the box again: 60 pixels, then 400 after
        // resizing.
        assertEquals(60, popupWidth(box));
        box.setSize(400, 20);
        assertEquals(400, popupWidth(box));
    }
}
