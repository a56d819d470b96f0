/*
 * Tests UMG801Helper against the Umg801Tree fixture. It covers moving from a group to its module
 * and master, listing depending devices, looking up devices by id, building a group's channel
 * list, computing channel ids, default voltage references, reading the configuration, and
 * detecting the virtual meter state. The virtual meter state is also checked on the Swing event
 * thread.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.device;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.legacy.api.Types;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UMG801HelperTest {

    private final Umg801Tree m_Tree = new Umg801Tree();
    private final UMG801Helper m_Helper = new UMG801Helper(m_Tree.project());

    UMG801HelperTest() throws Exception {
    }

    private static String channels(List<ChannelInfo> channels) {
        // Turns a channel list into one string of names, with " N" added for neutral channels, so
        // each expected list can be compared with a single assertEquals.
        return channels.stream().map(c -> c.getChannelName() + (c.isNChannel() ? " N" : "")).toList().toString();
    }

    @Test
    void deviceStructure() {
        IDevice master = m_Tree.master.getDevice();
        // The master is reached from a group, from a module and from itself. For the master, the
        // module lookup is also expected to return the master.
        assertSame(master, UMG801Helper.getMasterForMeasurementGroup(m_Tree.group1));
        assertSame(master, UMG801Helper.getMasterForMeasurementGroup(m_Tree.base));
        assertSame(master, UMG801Helper.getMasterForMeasurementGroup(m_Tree.master));
        assertSame(m_Tree.base.getDevice(), UMG801Helper.getModuleForMeasurementGroup(m_Tree.group1));
        assertSame(master, UMG801Helper.getModuleForMeasurementGroup(m_Tree.master));

        // The master's depending devices are the base and the transducer, in that order; the
        // transducer's only depending device is group4.
        assertEquals(List.of(m_Tree.base.getDevice(), m_Tree.transducer.getDevice()), m_Helper.getDependingDevices(master));
        assertEquals(List.of(m_Tree.group4.getDevice()), m_Helper.getDependingDevices(m_Tree.transducer.getDevice()));
        // Id 12 resolves to group2, while -1 and 99 resolve to nothing.
        assertSame(m_Tree.group2.getDevice(), m_Helper.getDevice(12));
        assertNull(m_Helper.getDevice(-1));
        assertNull(m_Helper.getDevice(99));

        assertTrue(UMG801Helper.isBaseModuleConfig(m_Tree.base.getDevice()));
        assertFalse(UMG801Helper.isBaseModuleConfig(m_Tree.transducer.getDevice()));
        assertFalse(UMG801Helper.isBaseModuleConfig(master));
    }

    @Test
    void channelInfosAndIds() {
        // With the flag set, group1 gives four Inputs with the fourth marked neutral, and group3
        // gives two MultiFunctionalInputs. Without the flag, group3 gives Input 9. The master is
        // not a group, so the call is expected to throw.
        assertEquals("[Input 1, Input 2, Input 3, Input 4 N]",
                channels(m_Helper.getChannelInfosForMeasurementGroup(m_Tree.group1, 1, true)));
        assertEquals("[MultiFunctionalInput 1, MultiFunctionalInput 2]",
                channels(m_Helper.getChannelInfosForMeasurementGroup(m_Tree.group3, 3, true)));
        assertEquals("[Input 9]", channels(m_Helper.getChannelInfosForMeasurementGroup(m_Tree.group3, 3, false)));
        assertThrows(IllegalStateException.class,
                () -> m_Helper.getChannelInfosForMeasurementGroup(m_Tree.master, 1, false));

        // The expected ids for false fit 4 × (first − 1) + second; for example (3, 2) gives 8 + 2
        // = 10. With true, (2, 3) gives 7, (3, 2) gives 2 and (4, 2) gives 0.
        assertEquals(List.of(3, 7, 2, 10, 14, 0), List.of(UMG801Helper.getChannelId(1, 3, false),
                UMG801Helper.getChannelId(2, 3, true), UMG801Helper.getChannelId(3, 2, true),
                UMG801Helper.getChannelId(3, 2, false), UMG801Helper.getChannelId(4, 2, false),
                UMG801Helper.getChannelId(4, 2, true)));
        // The number is taken from the type only when the prefix matches it.
        // MultiFunctionalInput03 contains "Input" yet gives 0 for that prefix, so containing the
        // prefix is not enough. A non-input type also gives 0.
        assertEquals(5, UMG801Helper.getChannelIdForTypes(Types.Input05, "Input"));
        assertEquals(3, UMG801Helper.getChannelIdForTypes(Types.MultiFunctionalInput03, "MultiFunctionalInput"));
        assertEquals(0, UMG801Helper.getChannelIdForTypes(Types.MultiFunctionalInput03, "Input"));
        assertEquals(0, UMG801Helper.getChannelIdForTypes(Types.L1, "Input"));

        // Channels 1, 6 and 7 default to L1, L2 and L3; 8 and -1 have no default and give null.
        assertEquals(Type.L1, UMG801Helper.getDefaultVoltageReferenceForChannel(1));
        assertEquals(Type.L2, UMG801Helper.getDefaultVoltageReferenceForChannel(6));
        assertEquals(Type.L3, UMG801Helper.getDefaultVoltageReferenceForChannel(7));
        assertNull(UMG801Helper.getDefaultVoltageReferenceForChannel(8));
        assertNull(UMG801Helper.getDefaultVoltageReferenceForChannel(-1));
    }

    @Test
    void configurationIsReadAndTheServiceClosed() throws Exception {
        // The configuration is returned as is, and null is returned when the service throws. The
        // service is closed in both cases, giving two closes.
        assertSame(m_Tree.configuration, UMG801Helper.getConfiguration(m_Tree.master));
        when(m_Tree.configurationService.getConfiguration()).thenThrow(new NoConfigurationFoundException("none"));
        assertNull(UMG801Helper.getConfiguration(m_Tree.master));
        verify(m_Tree.configurationService, times(2)).closeService();
    }

    @Test
    void virtualMeterState() throws Exception {
        // setDisplayName returns the fixture node, so it can be passed inline. The mixed-case name
        // is expected to count as a virtual meter module.
        assertTrue(UMG801Helper.isVirtualMeterModul(m_Tree.transducer.setDisplayName("CT8 virtual METER 2")));
        assertFalse(UMG801Helper.isVirtualMeterModul(m_Tree.base));

        // The master's "VIRTUAL_METER_STATE" system info decides the answer for group1.
        when(m_Tree.masterInfo.getSystemInfoItem("VIRTUAL_METER_STATE")).thenReturn("VIRTUAL_METER");
        assertTrue(UMG801Helper.deviceInVirtualMeterState(m_Tree.group1.getDevice()));
        AtomicBoolean onEdt = new AtomicBoolean(true);
        // invokeAndWait blocks until the task ends, so reading onEdt afterwards is valid. On the
        // event thread the answer is expected to be false even though the stub reports the virtual
        // meter state.
        SwingUtilities.invokeAndWait(() -> onEdt.set(UMG801Helper.deviceInVirtualMeterState(m_Tree.group1.getDevice())));
        assertFalse(onEdt.get());

        when(m_Tree.masterInfo.getSystemInfoItem("VIRTUAL_METER_STATE")).thenReturn("NORMAL");
        assertFalse(UMG801Helper.deviceInVirtualMeterState(m_Tree.group1.getDevice()));
        // A failed system info read counts as not virtual, and so does a device built outside the
        // tree.
        when(m_Tree.masterInfo.getSystemInfoItem("VIRTUAL_METER_STATE")).thenThrow(new IOException("offline"));
        assertFalse(UMG801Helper.deviceInVirtualMeterState(m_Tree.group1.getDevice()));
        assertFalse(UMG801Helper.deviceInVirtualMeterState(device(5, "TelranixUMG801").getDevice()));
    }
}
