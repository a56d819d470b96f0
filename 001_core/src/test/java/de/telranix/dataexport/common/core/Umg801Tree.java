/*
 * Builds a mocked UMG801 device tree for the tests. The constructor first links each device to its
 * parent, then stubs the master's services, and finally gives each measurement group its own mode
 * item and input set. Tests may stub more on the public mocks before they build UMG801Infos or
 * ValueHelper, since project() only hands the fixed devices to a device manager. The when calls on
 * getDevice() need those devices to be Mockito mocks.
 */
package de.telranix.dataexport.common.core;

import static de.telranix.dataexport.common.core.Fixtures.device;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.database.IDBDeviceManager;
import de.telranix.pasw.device.core.api.traits.IIsBaseDevice;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.config.api.services.IConfigurationService;
import de.telranix.pasw.device.core.config.api.services.IModuleService;
import de.telranix.pasw.device.core.connection.api.connectiontype.IConnectionTypeParentAndModule;
import de.telranix.pasw.device.core.connection.api.connectiontype.IConnectionTypeParentDevice;
import de.telranix.pasw.device.core.service.api.services.ISystemInfoService;
import de.telranix.pasw.device.core.service.api.services.IValuesService;
import de.telranix.pasw.value.core.format.ValueFormatContextProvider;
import de.telranix.pasw.value.core.format.valuename.ValueNameFormatterFactory;
import de.telranix.pasw.value.core.legacy.api.Types;
import de.telranix.pasw.value.core.legacy.api.Values;

import java.util.List;
import java.util.Set;

import org.netbeans.api.project.Project;

/**
 * A UMG801 as the host shows it: a master with a base module and a transducer module, three
 * measurement groups on the base module and one on the transducer module.
 * <p>
 * Modes: group 1 has none and takes the master's first entry (three-phase), group 2 reports
 * single measurements, group 3 has none and takes the master's second entry (single), group 4 has
 * none and is left three-phase. Channels: group 1 inputs 1-4, group 2 inputs 5-8, group 3 (base
 * module position 3) multi-functional inputs 1-2, group 4 inputs 1-4.
 */
final class Umg801Tree {

    /**
     * Ids: 1 is the master, 2 the base module and 3 the transducer. 11 to 13 are the groups on the
     * base module and 21 is the one on the transducer.
     */
    final DeviceInformation master = device(1, "TelranixUMG801");
    /**
     * The empty anonymous IIsBaseDevice is the only thing that marks this device as the base
     * module.
     */
    final DeviceInformation base = device(2, "TelranixUMG801", new IIsBaseDevice() {
    });
    /**
     * Only the transducer has a type name of its own; every other device shares the master's.
     */
    final DeviceInformation transducer = device(3, "TelranixUMG801CT8LP");
    final DeviceInformation group1 = device(11, "TelranixUMG801");
    final DeviceInformation group2 = device(12, "TelranixUMG801");
    final DeviceInformation group3 = device(13, "TelranixUMG801");
    final DeviceInformation group4 = device(21, "TelranixUMG801");
    /**
     * Tests re-stub this master mock, for example VIRTUAL_METER_STATE, and verify how often it is
     * read.
     */
    final ISystemInfoService masterInfo = mock(ISystemInfoService.class);
    final IConfigurationService configurationService = mock(IConfigurationService.class);
    final IModuleService moduleService = mock(IModuleService.class);
    final IConfiguration configuration = mock(IConfiguration.class);

    Umg801Tree() throws Exception {
        attach(base, master, IConnectionTypeParentDevice.class);
        // The transducer hangs on the master through the IConnectionTypeParentAndModule subtype,
        // whereas the base module uses the plain parent connection.
        attach(transducer, master, IConnectionTypeParentAndModule.class);
        attach(group1, base, IConnectionTypeParentDevice.class);
        attach(group2, base, IConnectionTypeParentDevice.class);
        attach(group3, base, IConnectionTypeParentDevice.class);
        attach(group4, transducer, IConnectionTypeParentDevice.class);
        // The depending devices come back in this order: base module first, then transducer.
        when(master.getDevice().getDependingDevices()).thenReturn(List.of(base.getDevice(), transducer.getDevice()));
        when(master.getDevice().getService(ISystemInfoService.class)).thenReturn(masterInfo);
        when(master.getDevice().getService(IConfigurationService.class)).thenReturn(configurationService);
        when(master.getDevice().getService(IModuleService.class)).thenReturn(moduleService);
        when(configurationService.getConfiguration()).thenReturn(configuration);
        // The master reports two modes in one semicolon-separated string.
        when(masterInfo.getSystemInfoItem("MEASUREMENT_GROUP_MODE"))
                .thenReturn("THREE_PHASE_SYSTEM_MODE;SINGLE_MEASUREMENTS_MODE");
        group(group1, "", Types.Input01, Types.Input02, Types.Input03, Types.Input04);
        group(group2, "SINGLE_MEASUREMENTS_MODE", Types.Input05, Types.Input06, Types.Input07, Types.Input08);
        // Group 3's inputs are listed out of order and include Input09. Set.of keeps no order in
        // any case.
        group(group3, null, Types.MultiFunctionalInput02, Types.MultiFunctionalInput01, Types.Input09);
        group(group4, "", Types.Input01, Types.Input02, Types.Input03, Types.Input04);
    }

    /**
     * Mocks a connection of the given kind, so instanceof checks against that subtype succeed. The
     * connection carries the parent's id, and dependsOn also points at the parent device.
     */
    private static void attach(DeviceInformation child, DeviceInformation parent,
            Class<? extends IConnectionTypeParentDevice> kind) {
        IConnectionTypeParentDevice connection = mock(kind);
        when(connection.getParentId()).thenReturn(parent.getDeviceId());
        when(child.getDevice().getConnectionType()).thenReturn(connection);
        when(child.getDevice().dependsOn()).thenReturn(parent.getDevice());
    }

    /**
     * Each group gets its own system-info mock for its mode, where null and "" are both allowed,
     * and reports the inputs as its effective-current types. Set.of throws on duplicate or null
     * inputs.
     */
    private static void group(DeviceInformation group, String mode, Types... inputs) throws Exception {
        ISystemInfoService info = mock(ISystemInfoService.class);
        when(info.getSystemInfoItem("MEASUREMENT_GROUP_MODE")).thenReturn(mode);
        when(group.getDevice().getService(ISystemInfoService.class)).thenReturn(info);
        IValuesService values = mock(IValuesService.class);
        when(values.getTypes(Values.I_Effective)).thenReturn(Set.of(inputs));
        when(group.getDevice().getService(IValuesService.class)).thenReturn(values);
    }

    /**
     * The project of the tree, with the formatting services a plug-in finds there.
     */
    Project project() {
        // IDBDeviceManager is implemented by a lambda that always lists all seven devices in this
        // fixed order. Each call to project() builds a new project.
        IDBDeviceManager manager = () -> List.of(master, base, transducer, group1, group2, group3, group4);
        return Fixtures.project(manager, new ValueFormatContextProvider(), new ValueNameFormatterFactory());
    }
}
