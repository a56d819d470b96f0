/*
 * Checks that UMG801Infos, built from the project of a Umg801Tree, works out for each measurement
 * group its mode, position, base-module and virtual-meter flags, channels and N channel, and that
 * it answers channel and voltage-reference questions from that result. Each test gets its own tree
 * and its own stubs, because JUnit creates a new test instance for every test method. The describe
 * helper flattens one info holder into a single string, so one assertEquals checks a whole group
 * at once.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.device.core.config.ext.api.configuration.IVoltageReferenceConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;
import de.telranix.pasw.device.core.config.ext.api.configuration.virtualmeter.IVirtualMeterConfiguration;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class UMG801InfosTest {

    private final Umg801Tree m_Tree = new Umg801Tree();

    /**
     * The constructor only declares Exception because the Umg801Tree field initializer can throw
     * it.
     */
    UMG801InfosTest() throws Exception {
    }

    /**
     * Builds the Input type with the given index that a channel of that number is expected to map
     * to.
     */
    private static IType input(int index) {
        return TypeBuilder.of(Type.Input).index(index).build();
    }

    /**
     * Yields mode, position, optional " base" and " virtual", the channel id list and an optional
     * N channel id; for example group 1 gives "three-phase 1 base [1, 2, 3, 4] N4".
     */
    private static String describe(UMG801InfoDataHolder info) {
        return (info.isSingleMeasurementGroup() ? "single" : "three-phase") + " " + info.getMeasurementGroupPosition()
                + (info.isBaseModule() ? " base" : "") + (info.isVirtualMeterModul() ? " virtual" : "") + " "
                + info.getChannels().stream().map(ChannelInfo::getChannelId).toList()
                + (info.getNChannel() == null ? "" : " N" + info.getNChannel().getChannelId());
    }

    @Test
    void systemInfoPerMeasurementGroup() throws Exception {
        UMG801Infos infos = new UMG801Infos(m_Tree.project());
        // Group 1 reports an empty mode, yet it comes out three-phase. Its four inputs give
        // channels 1 to 4, and the last of them is the N channel.
        assertEquals("three-phase 1 base [1, 2, 3, 4] N4", describe(infos.getUMG801SystemInfo(m_Tree.group1)));
        assertEquals("single 2 base [5, 6, 7, 8] N8", describe(infos.getUMG801SystemInfo(m_Tree.group2)));
        // Only the two multi-functional inputs show up as channels 1 and 2. Input09, which the
        // group also reports, is not in the list, and the group gets no N channel.
        assertEquals("single 3 base [1, 2]", describe(infos.getUMG801SystemInfo(m_Tree.group3)));
        // The group on the transducer module is at position 1 again and has no base flag.
        assertEquals("three-phase 1 [1, 2, 3, 4] N4", describe(infos.getUMG801SystemInfo(m_Tree.group4)));
        assertSame(MeasurementGroupConstants.singleMeasurementsMode(),
                infos.getUMG801SystemInfo(m_Tree.group2).getMeasurementGroup());
        // The master's mode item is read once, even though system info was requested five times
        // above.
        verify(m_Tree.masterInfo, times(1)).getSystemInfoItem("MEASUREMENT_GROUP_MODE");

        assertTrue(infos.isSingleMeasurement(m_Tree.group2));
        assertFalse(infos.isSingleMeasurement(m_Tree.group1));
        assertTrue(infos.isBaseModule(m_Tree.group1));
        assertFalse(infos.isBaseModule(m_Tree.group4));
        assertTrue(infos.isNChannel(m_Tree.group1, 4));
        assertFalse(infos.isNChannel(m_Tree.group1, 3));
        assertEquals(input(6), infos.getITypeForChannel(m_Tree.group2, 6));
        assertNull(infos.getITypeForChannel(m_Tree.group2, 1));
        // This test stubs no voltage-reference configuration, yet channel 6 with both flags set
        // still yields L2.
        assertEquals(Type.L2, infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group1, 6, true, true));

        // The master is not a measurement group, so it has no channel list and every flag query on
        // it is false.
        assertNull(infos.getChannels(m_Tree.master));
        assertFalse(infos.isSingleMeasurement(m_Tree.master));
        assertFalse(infos.isNChannel(m_Tree.master, 4));
    }

    @Test
    void virtualMeterModesDependOnTheModule() throws Exception {
        // The virtual-meter mode takes effect only together with the transducer's display name and
        // the master's VIRTUAL_METER state. Both must be set before UMG801Infos is constructed.
        m_Tree.transducer.setDisplayName("Virtual meter 1");
        when(m_Tree.masterInfo.getSystemInfoItem("VIRTUAL_METER_STATE")).thenReturn("VIRTUAL_METER");
        UMG801Infos infos = new UMG801Infos(m_Tree.project());
        // With the virtual meter on, group 1 turns single-measurement, even though the master's
        // first mode entry is three-phase.
        assertEquals("single 1 base [1, 2, 3, 4] N4", describe(infos.getUMG801SystemInfo(m_Tree.group1)));
        assertEquals("single 3 base [1, 2]", describe(infos.getUMG801SystemInfo(m_Tree.group3)));
        assertEquals("three-phase 1 virtual [1, 2, 3, 4] N4", describe(infos.getUMG801SystemInfo(m_Tree.group4)));
    }

    @Test
    void voltageReferencePerChannel() throws Exception {
        IVoltageReferenceConfiguration reference = mock(IVoltageReferenceConfiguration.class);
        when(m_Tree.configuration.getConfigurationItem(IVoltageReferenceConfiguration.class)).thenReturn(reference);
        when(m_Tree.configuration.getConfigurationItem(IVirtualMeterConfiguration.class))
                .thenReturn(mock(IVirtualMeterConfiguration.class));
        // Inputs 1, 2 and 5 get references: L3, an Element holding null, and L1L3.
        when(reference.getVoltageReference(input(1))).thenReturn(new Element<>(TypeBuilder.of(Type.L3).build()));
        when(reference.getVoltageReference(input(2))).thenReturn(new Element<>(null));
        when(reference.getVoltageReference(input(5))).thenReturn(new Element<>(TypeBuilder.of(Type.L1L3).build()));
        // The module service finds no module for the transducer's device.
        when(m_Tree.moduleService.getModuleForDevice(m_Tree.transducer.getDevice())).thenReturn(Optional.empty());
        UMG801Infos infos = new UMG801Infos(m_Tree.project());

        assertEquals(Type.L3, infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group1, 1, true, false));
        // A reference Element that holds null comes back as null.
        assertNull(infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group1, 2, true, false));
        // The L1L3 configured for input 5 in the single-measurement group comes back as L1.
        assertEquals(Type.L1, infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group2, 5, true, false));
        assertEquals(Type.L2, infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group1, 6, true, true));
        assertEquals(Type.L2, infos.getVoltageReferenceForChannel(Type.Input, m_Tree.group4, 2, false, false));
        // The module service must be closed after UMG801Infos has used it.
        verify(m_Tree.moduleService).closeService();
        // The configuration is fetched once and then reused, as the next assertion shows by
        // getting the same instance for the master.
        verify(m_Tree.configurationService, times(1)).getConfiguration();
        assertSame(m_Tree.configuration, infos.getConfigurationForDevice(m_Tree.master));
    }
}
