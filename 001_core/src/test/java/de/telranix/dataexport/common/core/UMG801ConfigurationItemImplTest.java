/*
 * Checks the UMG801 configuration item built from the shared Umg801Tree fixture. It covers the
 * item's display name, the system info it reports for a measurement group device, and the string
 * round trip for measurement group modes through the static save and load methods.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.telranix.dataexport.common.core.api.IUMG801ConfigurationItem;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class UMG801ConfigurationItemImplTest {

    @Test
    void systemInfoPerDeviceAndModeRoundTrip() throws Exception {
        Umg801Tree tree = new Umg801Tree();
        UMG801ConfigurationItemImpl item = new UMG801ConfigurationItemImpl(tree.project());
        assertEquals("UMG801 configuration", item.getDisplayName());
        IUMG801ConfigurationItem configured = item;
        // The system info is queried through the interface type, and group2 is expected to be a
        // single-measurement group at position 2.
        UMG801InfoDataHolder info = configured.getUMG801SystemInfo(tree.group2);
        assertTrue(info.isSingleMeasurementGroup());
        assertEquals(2, info.getMeasurementGroupPosition());

        // null and both standard modes must come back as the identical instance after save then
        // load, because assertSame compares references.
        for (IMeasurementGroupMode mode : Arrays.asList(null, MeasurementGroupConstants.threePhaseSystemMode(),
                MeasurementGroupConstants.singleMeasurementsMode())) {
            assertSame(mode, UMG801ConfigurationItemImpl.loadMeasurementGroupMode(
                    UMG801ConfigurationItemImpl.saveMeasurementGroupMode(mode)));
        }
        // null is saved as an empty string, and a name that matches no known mode loads as null
        // instead of throwing.
        assertEquals("", UMG801ConfigurationItemImpl.saveMeasurementGroupMode(null));
        assertNull(UMG801ConfigurationItemImpl.loadMeasurementGroupMode("QUAD_MODE"));
    }
}
