/*
 * Builds one Swing window on the event dispatch thread: a number field, a combo box filled with
 * channel names that MeasurementComparator has sorted, and a check box, all laid out left to right
 * and packed to their preferred sizes.
 */
package de.telranix.dataexport.common.example;

import de.telranix.dataexport.common.richclient.ExtCheckBox;
import de.telranix.dataexport.common.richclient.ExtComboBox;
import de.telranix.dataexport.common.richclient.ExtTextField;
import de.telranix.dataexport.common.richclient.MeasurementComparator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Shows the input controls in one window: a number field with a prefix and a placeholder, a narrow
 * combo box whose popup widens to its longest channel name, and a check box.
 */
public class ControlsExample {

    public static void main(String[] args) {
        // Swing components must be created and shown on the event dispatch thread, so the whole
        // build is queued there and main returns at once.
        SwingUtilities.invokeLater(() -> {
            ExtTextField limit = new ExtTextField();
            limit.setOptions("kW ", 7, ExtTextField.USE_LONG);
            limit.setPlaceHolder("power limit");
            limit.setColumns(10);

            List<String> channels = new ArrayList<>(List.of("Channel 2", "Channel 10", "Channel 1",
                    "Main feeder L1 L2 L3 total 3"));
            // Sorting before addItem fixes the order the box lists, so "Channel 10" comes before
            // "Channel 2" and "Channel 1".
            channels.sort(new MeasurementComparator());
            ExtComboBox<String> channelBox = new ExtComboBox<>();
            channels.forEach(channelBox::addItem);
            channelBox.setPopupAutoWidth(true);
            // Only the width is set to 120 pixels; the height is taken from the box's own
            // preferred size, so it keeps the height its look and feel gives it.
            channelBox.setPreferredSize(new Dimension(120, channelBox.getPreferredSize().height));

            ExtCheckBox compare = new ExtCheckBox();
            compare.setText("Compare with the previous period");

            JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panel.add(limit);
            panel.add(channelBox);
            panel.add(compare);
            JFrame frame = new JFrame("Export controls");
            // Closing disposes of the frame; with no window left and main already returned, the
            // JVM can then end.
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setContentPane(panel);
            // Packing must follow the adds, because the frame is sized from the preferred sizes of
            // the components it holds.
            frame.pack();
            frame.setVisible(true);
        });
    }
}
