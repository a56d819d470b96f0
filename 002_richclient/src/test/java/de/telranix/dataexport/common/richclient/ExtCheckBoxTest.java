/*
 * Checks that ExtCheckBox can change its selection while turning its change reaction off for just
 * that event. It also checks that the placeholder look only presses and arms the button model,
 * leaving the selection and every listener alone.
 */
package de.telranix.dataexport.common.richclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ExtCheckBoxTest {

    @Test
    void selectWithoutChangeAndPlaceholderLook() {
        ExtCheckBox box = new ExtCheckBox();
        List<Boolean> reactDuringChange = new ArrayList<>();
        // The listener records the change-reaction flag as it is at each item event.
        box.addItemListener(e -> reactDuringChange.add(box.isChangeReact()));

        box.setSelectedWithoutChange(true);
        assertTrue(box.isSelected());
        assertTrue(box.isChangeReact());
        box.setSelected(false);
        // During setSelectedWithoutChange the flag reads false, and afterwards it is true again
        // for the plain setSelected.
        assertEquals(List.of(false, true), reactDuringChange);

        box.setChangeReact(false);
        // Showing the placeholder does not switch the reaction back on after it was turned off by
        // hand.
        box.showPlaceHolder(true);
        assertTrue(box.getModel().isPressed());
        assertTrue(box.getModel().isArmed());
        assertFalse(box.isChangeReact());
        box.showPlaceHolder(false);
        assertFalse(box.getModel().isPressed());
    }

    @Test
    void placeholderLeavesTheValueAlone() {
        ExtCheckBox box = new ExtCheckBox();
        box.setSelected(true);
        List<Object> events = new ArrayList<>();
        box.addItemListener(events::add);
        box.addActionListener(events::add);

        box.showPlaceHolder(true);
        box.showPlaceHolder(false);
        assertTrue(box.isSelected());
        assertFalse(box.getModel().isArmed());
        // Showing and hiding the placeholder fires neither item nor action events.
        assertEquals(List.of(), events);
    }
}
