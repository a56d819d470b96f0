/*
 * Builds one device list with deleted, base, inactive and variously typed devices, then checks
 * which device ids, selection mode and display name each list factory of
 * ConfigurationItemDeviceListHelper returns. Expected ids are listed in input order, so the
 * factories must keep the order of the input list.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.ConfigurationItemDeviceListHelper.*;
import static de.telranix.dataexport.common.core.Fixtures.device;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.telranix.pasw.configurationitems.ConfigurationItemDeviceList;
import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.device.core.api.traits.IIsBaseDevice;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigurationItemDeviceListHelperTest {

    /**
     * Ids 1 to 12 in order; id 2 is deleted, id 3 carries IIsBaseDevice in its lookup and id 9 is
     * inactive, while the rest differ only by type.
     */
    private final List<DeviceInformation> m_Devices = List.of(
            device(1, "TelranixUMG604"),
            device(2, "TelranixUMG604").setDeleted(true),
            device(3, "TelranixUMG801", new IIsBaseDevice() {
            }),
            device(4, "TelranixRCM201Rogo"),
            device(5, "TelranixUMG801DI14"),
            device(6, "TelranixProCont"),
            device(7, "TelranixUMG806"),
            device(8, "TelranixUMG96EL"),
            device(9, "TelranixUMG604").setInactive(true),
            device(10, "TelranixUMG801CT8A"),
            device(11, "TelranixEMD485"),
            device(12, "TelranixUMG801CT24LP"));

    private static void assertList(List<Integer> ids, int mode, String name, ConfigurationItemDeviceList list) {
        assertEquals(ids, list.getDevices().stream().map(DeviceInformation::getDeviceId).toList());
        assertEquals(mode, list.getSelectionMode());
        assertEquals(name, list.getDisplayName());
    }

    @Test
    void eachListHoldsTheDevicesPassingItsFilters() {
        // The plain list drops only the deleted id 2 and the base device 3, in mode 0 with the
        // name "Devices".
        assertList(List.of(1, 4, 5, 6, 7, 8, 9, 10, 11, 12), 0, "Devices", getConfigurationItemDeviceList(m_Devices));
        // The energy lists also drop ids 4 and 5; the name argument sets the display name, and
        // passing false instead gives mode 0 with the default name.
        assertList(List.of(1, 6, 7, 8, 9, 10, 11, 12), 2, "Energy",
                getConfigurationItemDeviceListForEnergy(m_Devices, "Energy"));
        assertList(List.of(1, 6, 7, 8, 9, 10, 11, 12), 0, "Devices",
                getConfigurationItemDeviceListForEnergy(m_Devices, false));
        // Leaving out inactive devices removes id 9 as well.
        assertList(List.of(1, 6, 7, 8, 10, 11, 12), 2, "Devices",
                getConfigurationItemDeviceListForEnergyNoInactive(m_Devices));
        assertList(List.of(1, 4, 7, 8, 9), 2, "Devices", getConfigurationItemDeviceListRCM(m_Devices));
        assertList(List.of(1, 4, 9), 2, "Devices", getConfigurationItemDeviceListLet(m_Devices));
        // As with the energy list, passing false switches the mode from 2 to 0 without changing
        // the ids.
        assertList(List.of(1, 4, 9), 0, "Devices", getConfigurationItemDeviceListLet(m_Devices, false));
        assertList(List.of(1, 9), 0, "Devices", getConfigurationItemDeviceListNeQual(m_Devices));
    }

    /**
     * The unchecked warning comes from the raw Predicate array passed as varargs.
     */
    @Test
    @SuppressWarnings("unchecked")
    void additionalPredicatesAreAllRequiredAndRogowskiIsAlwaysOut() {
        // An empty predicate array already removes id 4, which the one-argument overload kept,
        // while id 5 stays in.
        assertList(List.of(1, 5, 6, 7, 8, 9, 10, 11, 12), 0, "Devices",
                getConfigurationItemDeviceList(m_Devices, new java.util.function.Predicate[0]));
        // Every extra predicate must hold: odd ids below 10 are 1, 3, 5, 7 and 9, and the base
        // device 3 drops out as in every list.
        assertList(List.of(1, 5, 7, 9), 0, "Devices",
                getConfigurationItemDeviceList(m_Devices, d -> d.getDeviceId() % 2 == 1, d -> d.getDeviceId() < 10));
    }
}
