/*
 * Tests UMG801DevicesInfos, which reads a project's measurement group, voltage reference, input
 * name and residual current configuration once and then answers per-device questions from that
 * data. It also tests the UMG801DeviceInfosDataHolder tree of modules, groups and channels.
 * configure() stubs the mocked configuration inside the shared Umg801Tree fixture, and each test
 * then builds a fresh UMG801DevicesInfos from the project. The cases cover a single load with a
 * single service close, a load that reports an error through the service's message listener, a
 * module with no module information, a group count that does not match the tree, and date-based
 * change detection in the holder.
 */
package de.telranix.dataexport.common.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import de.telranix.pasw.configuration.Element;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.IModuleInformation;
import de.telranix.pasw.device.core.api.IServiceMessage;
import de.telranix.pasw.device.core.api.IServiceMessageListener;
import de.telranix.pasw.device.core.config.ext.api.configuration.IInputNameMapperConfig;
import de.telranix.pasw.device.core.config.ext.api.configuration.IVoltageReferenceConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupDescription;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.IMeasurementGroupMode;
import de.telranix.pasw.device.core.config.ext.api.configuration.measurementgroup.MeasurementGroupConstants;
import de.telranix.pasw.device.core.config.ext.api.configuration.rcm.IRCMConfiguration;
import de.telranix.pasw.device.core.config.ext.api.configuration.rcm.IResidualCurrentType;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.value.core.api.tag.IType;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.fluent.builder.TypeBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class UMG801DevicesInfosTest {

    private final Umg801Tree m_Tree = new Umg801Tree();
    private final IMeasurementGroupMode m_Three = MeasurementGroupConstants.threePhaseSystemMode();
    private final IMeasurementGroupMode m_Single = MeasurementGroupConstants.singleMeasurementsMode();

    /**
     * The explicit constructor declares Exception because the field initializer new Umg801Tree()
     * can throw a checked exception, and Java requires every constructor to declare it.
     */
    UMG801DevicesInfosTest() throws Exception {
    }

    /**
     * Mockito matches stub arguments by equals, so stubs keyed on input(n) only match when the
     * code under test builds an equal type for the same index.
     */
    private static IType input(int index) {
        return TypeBuilder.of(Type.Input).index(index).build();
    }

    /**
     * Builds a mocked group configuration with one description per mode, giving each a position of
     * i + 1, the name "Group n" and the input list at the same index. The descriptions are
     * returned in array order.
     */
    private static IMeasurementGroupConfiguration groups(IMeasurementGroupMode[] modes, List<List<IType>> inputs) {
        IMeasurementGroupConfiguration groups = mock(IMeasurementGroupConfiguration.class);
        List<IMeasurementGroupDescription> descriptions = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            int position = i + 1;
            // Each lambda is a separate object that does not override equals, so the stubs below
            // match only this exact description instance, the one handed out by
            // getMeasurementGroupsInOrder.
            IMeasurementGroupDescription description = () -> position;
            descriptions.add(description);
            when(groups.getModeForGroup(description)).thenReturn(new Element<>(modes[i]));
            when(groups.getMeasurementGroupName(description)).thenReturn(new Element<>("Group " + position));
            when(groups.getInputsForGroup(description)).thenReturn(inputs.get(i));
        }
        when(groups.getMeasurementGroupsInOrder()).thenReturn(descriptions);
        return groups;
    }

    /**
     * Base module: groups 1-3 with inputs 1-2, 5-6 and 1; inputs 2 and 5 have a voltage
     * reference, input 5 a residual current type. Transducer module at position 2: one group.
     */
    private void configure() throws Exception {
        // The transducer's module information reports 2. The same object is the key for the
        // module-specific configuration items stubbed below.
        IModuleInformation module = () -> 2;
        when(m_Tree.moduleService.getModuleForDevice(m_Tree.transducer.getDevice())).thenReturn(Optional.of(module));
        // The base module gets three groups (three-phase, single, three-phase) with inputs 1–2,
        // 5–6 and 1; the transducer module gets one single-mode group with input 1.
        IMeasurementGroupConfiguration baseGroups = groups(new IMeasurementGroupMode[] { m_Three, m_Single, m_Three },
                List.of(List.of(input(1), input(2)), List.of(input(5), input(6)), List.of(input(1))));
        IMeasurementGroupConfiguration moduleGroups = groups(new IMeasurementGroupMode[] { m_Single },
                List.of(List.of(input(1))));
        when(m_Tree.configuration.getConfigurationItem(IMeasurementGroupConfiguration.class)).thenReturn(baseGroups);
        when(m_Tree.configuration.getConfigurationItem(IMeasurementGroupConfiguration.class, module))
                .thenReturn(moduleGroups);
        IVoltageReferenceConfiguration reference = mock(IVoltageReferenceConfiguration.class);
        // The catch-all stub must come before the specific one, because Mockito uses the latest
        // matching stub. Input 2 therefore answers L2, and every other input answers an element
        // holding null.
        when(reference.getVoltageReference(any())).thenReturn(new Element<>(null));
        when(reference.getVoltageReference(input(2))).thenReturn(new Element<>(TypeBuilder.of(Type.L2).build()));
        when(m_Tree.configuration.getConfigurationItem(IVoltageReferenceConfiguration.class)).thenReturn(reference);
        when(m_Tree.configuration.getConfigurationItem(IVoltageReferenceConfiguration.class, module)).thenReturn(reference);
        IInputNameMapperConfig names = mock(IInputNameMapperConfig.class);
        // The same ordering applies here: every input maps to an empty name except input 1, which
        // maps to "Feeder A".
        when(names.getMapping(any())).thenReturn(new Element<>(""));
        when(names.getMapping(input(1))).thenReturn(new Element<>("Feeder A"));
        when(m_Tree.configuration.getConfigurationItem(IInputNameMapperConfig.class)).thenReturn(names);
        IRCMConfiguration rcm = mock(IRCMConfiguration.class);
        IResidualCurrentType typeB = mock(IResidualCurrentType.class);
        // Only input 5 has a residual current type; Mockito answers null for every other input.
        when(rcm.getResidualCurrentType(input(5))).thenReturn(new Element<>(typeB));
        when(m_Tree.configuration.getConfigurationItem(IRCMConfiguration.class)).thenReturn(rcm);
    }

    @Test
    void configurationIsLoadedOnceAndQueried() throws Exception {
        configure();
        UMG801DevicesInfos infos = new UMG801DevicesInfos(m_Tree.project());
        IDevice group1 = m_Tree.group1.getDevice();
        IDevice group2 = m_Tree.group2.getDevice();

        assertTrue(infos.hasConfig(m_Tree.group1));
        // group1 takes base group 1's three-phase mode, while group4 lives in the transducer
        // module and takes that module's single mode.
        assertSame(m_Three, infos.getMeasurementGroupMode(m_Tree.group1));
        assertSame(m_Single, infos.getMeasurementGroupMode(m_Tree.group4));
        assertTrue(infos.isSingleMeasurement(m_Tree.group2));
        assertFalse(infos.isSingleMeasurement(m_Tree.group3));
        assertTrue(infos.isBaseModule(m_Tree.group1));
        assertFalse(infos.isBaseModule(m_Tree.group4));
        // group2 is expected to answer 2, and the master, which is not a group, is expected to
        // answer 0.
        assertEquals(2, infos.getModulePosition(m_Tree.group2));
        assertEquals(0, infos.getModulePosition(m_Tree.master));
        // Input 5 in group 2 has a residual current type, input 6 has none, and input 99 is not in
        // the group at all.
        assertTrue(infos.isRCMChannel(group2, 5));
        assertFalse(infos.isRCMChannel(group2, 6));
        assertFalse(infos.isRCMChannel(group2, 99));
        // Input 2 reports its configured L2. Input 1 has no reference, in group 1 and in group 3
        // alike, and is expected to report an Input type with index 0. An unknown channel gives
        // null.
        assertEquals(TypeBuilder.of(Type.L2).build(), infos.getVoltageType(group1, 2));
        assertEquals(input(0), infos.getVoltageType(group1, 1));
        assertEquals(input(0), infos.getVoltageType(m_Tree.group3.getDevice(), 1));
        assertNull(infos.getVoltageType(group1, 99));
        // Calling loadConfig again still returns true, and the verifications below show it does
        // not read the configuration a second time.
        assertTrue(infos.loadConfig(m_Tree.group4));

        // Many queries, yet exactly one read and one close of the configuration service.
        verify(m_Tree.configurationService, times(1)).getConfiguration();
        verify(m_Tree.configurationService, times(1)).closeService();
    }

    @Test
    void failedLoadAnswersFalseAndIsRemembered() throws Exception {
        configure();
        IServiceMessage message = mock(IServiceMessage.class);
        when(message.getMessage()).thenReturn("configuration unreadable");
        when(message.getException()).thenReturn(new IOException("lost connection"));
        IServiceMessageListener[] listener = new IServiceMessageListener[1];
        // Captures the listener the code registers so that the getConfiguration stub can fire the
        // message while loading. This only works if addMessageListener is called before
        // getConfiguration.
        doAnswer(call -> listener[0] = call.getArgument(0)).when(m_Tree.configurationService).addMessageListener(any());
        when(m_Tree.configurationService.getConfiguration()).thenAnswer(call -> {
            listener[0].onMessage(message);
            return m_Tree.configuration;
        });
        UMG801DevicesInfos infos = new UMG801DevicesInfos(m_Tree.project());

        // After a message arrives during loading, every query answers as if there were no
        // configuration: false, null or 0.
        assertFalse(infos.hasConfig(m_Tree.group1));
        assertNull(infos.getMeasurementGroupMode(m_Tree.group1));
        assertFalse(infos.isBaseModule(m_Tree.group1));
        assertEquals(0, infos.getModulePosition(m_Tree.group2));
        assertFalse(infos.isRCMChannel(m_Tree.group2.getDevice(), 5));
        assertNull(infos.getVoltageType(m_Tree.group1.getDevice(), 2));
        // The failed load is remembered, so the queries above trigger no second read.
        verify(m_Tree.configurationService, times(1)).getConfiguration();

        // A fresh instance whose read throws NoConfigurationFoundException is also expected to
        // report no configuration.
        when(m_Tree.configurationService.getConfiguration()).thenThrow(new NoConfigurationFoundException("none"));
        assertFalse(new UMG801DevicesInfos(m_Tree.project()).hasConfig(m_Tree.group1));
    }

    @Test
    void moduleWithoutInformationIsKeptAndAGroupCountMismatchFailsForGood() throws Exception {
        configure();
        // With no module information for the transducer, the configuration still counts as loaded,
        // but group4 is neither a base module group nor given a mode.
        when(m_Tree.moduleService.getModuleForDevice(m_Tree.transducer.getDevice())).thenReturn(Optional.empty());
        UMG801DevicesInfos infos = new UMG801DevicesInfos(m_Tree.project());
        assertTrue(infos.hasConfig(m_Tree.group4));
        assertFalse(infos.isBaseModule(m_Tree.group4));
        assertNull(infos.getMeasurementGroupMode(m_Tree.group4));

        // The base configuration now lists two groups while the fixture has three base groups, so
        // loading is expected to fail.
        IMeasurementGroupConfiguration twoGroups = groups(new IMeasurementGroupMode[] { m_Three, m_Single },
                List.of(List.of(input(1)), List.of(input(5))));
        when(m_Tree.configuration.getConfigurationItem(IMeasurementGroupConfiguration.class)).thenReturn(twoGroups);
        UMG801DevicesInfos mismatch = new UMG801DevicesInfos(m_Tree.project());
        assertFalse(mismatch.hasConfig(m_Tree.group1));
        // Asking twice gives false both times, so the mismatch is not cleared by a second attempt.
        assertFalse(mismatch.hasConfig(m_Tree.group1));
        assertNull(mismatch.getMeasurementGroupMode(m_Tree.group1));
    }

    @Test
    void dataHolderCollectsModulesGroupsAndChannels() {
        // The device description "Dev1" comes from the fixture's master device.
        UMG801DeviceInfosDataHolder holder = new UMG801DeviceInfosDataHolder(m_Tree.master.getDevice());
        assertEquals("Dev1", holder.getDeviceDesc());
        UMG801DeviceInfosDataHolder.UMG801ModuleDataHolder module = holder.addModule(m_Tree.base.getDevice(), 0, true);
        // Two measurement groups are added for the same group1 device at positions 1 and 2.
        // Lookups by that device are expected to collect the channels of both groups in order, and
        // to report the mode and position of the later one (single mode, 2).
        module.addMeasurementGroup(m_Tree.group1.getDevice(), 1, "Group 1", m_Three)
                .addChannel(1, "Feeder A", input(1), null);
        module.addMeasurementGroup(m_Tree.group1.getDevice(), 2, "Group 1b", m_Single)
                .addChannel(2, "Feeder B", input(2), null);

        assertSame(module, holder.getModule(m_Tree.base.getDevice()));
        assertNull(holder.getModule(m_Tree.transducer.getDevice()));
        assertEquals(List.of("Feeder A", "Feeder B"), holder.getChannels(m_Tree.group1.getDevice()).stream()
                .map(UMG801DeviceInfosDataHolder.UMG801ChannelDataHolder::getChannelName).toList());
        assertSame(m_Single, holder.getMeasurementGroupMode(m_Tree.group1.getDevice()));
        assertEquals(2, holder.getMeasurementGroupPosition(m_Tree.group1.getDevice()));
        // A device that was never added as a group gives a null mode and position 0.
        assertNull(holder.getMeasurementGroupMode(m_Tree.group2.getDevice()));
        assertEquals(0, holder.getMeasurementGroupPosition(m_Tree.group2.getDevice()));

        // A time one minute ahead of now counts as a change; the holder's own config date does
        // not.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MINUTE, 1);
        assertTrue(holder.isChanged(later));
        assertFalse(holder.isChanged(holder.getConfigDate()));
        // A holder made with the three-argument constructor is also expected to count the later
        // time as a change.
        assertTrue(new UMG801DeviceInfosDataHolder(m_Tree.master.getDevice(), 1, "Dev1").isChanged(later));
    }
}
