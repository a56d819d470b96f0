/*
 * Checks the order MeasurementComparator gives measurement names, both through a whole list sort
 * and through single compare calls.
 */
package de.telranix.dataexport.common.richclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MeasurementComparatorTest {

    private final MeasurementComparator comparator = new MeasurementComparator();

    @Test
    void samePrefixSortsByTrailingNumberDescending() {
        List<String> names = new ArrayList<>(List.of("Channel 2", "Channel 10", "channel 1", "Channel 9"));
        names.sort(comparator);
        // Names sharing the prefix "Channel" are expected in falling number order, with "channel
        // 1" treated as the same prefix despite its lower case, and "Channel 10" is expected ahead
        // of "Channel 9".
        assertEquals(List.of("Channel 10", "Channel 9", "Channel 2", "channel 1"), names);
    }

    @Test
    void otherNamesFallBackToReverseOrder() {
        assertTrue(comparator.compare("Alpha 1", "Beta 2") > 0);
        assertTrue(comparator.compare("Input", "Input 3") > 0);
        assertTrue(comparator.compare("L1", "L2") > 0);
        // The trailing number here has eleven digits, more than an int holds, and the name is
        // still expected to sort first.
        assertTrue(comparator.compare("Ch 99999999999", "Ch 1") < 0);
        // The same prefix in different case with equal numbers is still expected to be non-zero,
        // with "Ch 5" first.
        assertTrue(comparator.compare("Ch 5", "ch 5") < 0);
        assertEquals(0, comparator.compare("Ch 5", "Ch 5"));
    }
}
