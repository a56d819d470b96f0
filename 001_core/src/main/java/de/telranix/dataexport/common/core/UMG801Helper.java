/*
 * Gathers device facts for measurement groups: it resolves a group's master and module devices by
 * walking up dependsOn, finds child devices by parent id, and maps measurement group positions and
 * value type names to channel ids. The instance form keeps a snapshot of the project's device
 * list, taken from IDBDeviceManager when constructed, for getDevice and getDependingDevices. The
 * static helpers each open a device service (values, configuration or system info) and close it in
 * a finally block, so no service stays open after a call. The virtual meter check reads the system
 * info service on the calling thread, or on the event dispatch thread starts it in the background
 * and returns false at once.
 */
package de.telranix.dataexport.common.core;

import de.telranix.pasw.database.DeviceInformation;
import de.telranix.pasw.database.IDBDeviceManager;
import de.telranix.pasw.device.core.api.IDevice;
import de.telranix.pasw.device.core.api.connectiontype.IConnectionType;
import de.telranix.pasw.device.core.config.api.configuration.IConfiguration;
import de.telranix.pasw.device.core.config.api.services.IConfigurationService;
import de.telranix.pasw.device.core.connection.api.connectiontype.IConnectionTypeParentAndModule;
import de.telranix.pasw.device.core.connection.api.connectiontype.IConnectionTypeParentDevice;
import de.telranix.pasw.device.core.service.api.services.ISystemInfoService;
import de.telranix.pasw.device.core.service.api.services.IValuesService;
import de.telranix.pasw.device.core.service.api.services.NoConfigurationFoundException;
import de.telranix.pasw.device.core.service.api.services.systeminfo.SystemInfoBaseItems;
import de.telranix.pasw.value.core.common.values.Type;
import de.telranix.pasw.value.core.legacy.api.Types;
import de.telranix.pasw.value.core.legacy.api.Values;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.netbeans.api.project.Project;

public class UMG801Helper {

    /**
     * Snapshot of the project's devices taken once in the constructor, so devices added to the
     * database later are not seen by this instance.
     */
    private final List<IDevice> m_Devices;
    private static final String VIRTUAL_METER_INFO_ITEM = "VIRTUAL_METER";
    private static final String VIRTUAL_METER_DISPLAY_NAME = "Virtual meter";

    public UMG801Helper(Project project) {
        var dbDeviceManager = project.getLookup().lookup(IDBDeviceManager.class);
        m_Devices = dbDeviceManager.getDevices().stream().map(DeviceInformation::getDevice).collect(Collectors.toList());
    }

    /**
     * Walks at most two levels up the dependsOn chain: a device without a parent is its own
     * master, a device with one parent returns that parent, and any deeper chain stops at the
     * grandparent.
     */
    public static IDevice getMasterForMeasurementGroup(DeviceInformation measurementGroupDi) {
        if (measurementGroupDi.getDevice().dependsOn() == null) {
            return measurementGroupDi.getDevice();
        } else {
            if (measurementGroupDi.getDevice().dependsOn().dependsOn() == null) {
                return measurementGroupDi.getDevice().dependsOn();
            } else {
                return measurementGroupDi.getDevice().dependsOn().dependsOn();
            }
        }
    }

    /**
     * Returns the direct parent, or the device itself when it has none; unlike the master lookup
     * this goes up only one level.
     */
    public static IDevice getModuleForMeasurementGroup(DeviceInformation measurementGroupDi) {
        IDevice dependsOn = measurementGroupDi.getDevice().dependsOn();
        return dependsOn == null ? measurementGroupDi.getDevice() : dependsOn;
    }

    public List<IDevice> getDependingDevices(IDevice masterDevice) {
        return getDependingDevices(masterDevice, m_Devices);
    }

    /**
     * Scans every given device and keeps those whose connection type names a parent id equal to
     * the master's device id; devices with any other connection type are skipped, and the result
     * is empty when nothing matches.
     */
    public static List<IDevice> getDependingDevices(IDevice masterDevice, List<IDevice> devices) {
        var masterDeviceInformation = masterDevice.getLookup().lookup(DeviceInformation.class);
        var dependingDevices = new ArrayList<IDevice>();
        devices.forEach(device -> {
            var childConnectionType = device.getConnectionType();
            if (childConnectionType instanceof IConnectionTypeParentDevice childConnectionTypeParent) {
                var parentId = childConnectionTypeParent.getParentId();
                if (parentId == masterDeviceInformation.getDeviceId()) {
                    var deviceInformation = device.getLookup().lookup(DeviceInformation.class);
                    dependingDevices.add(deviceInformation.getDevice());
                }
            }
        });
        return dependingDevices;
    }

    public IDevice getDevice(int deviceId) {
        // -1 is treated as "no device" and answered without scanning the list.
        if (deviceId == -1) {
            return null;
        }
        // Linear scan returning the first device with a matching id, or null when none matches.
        for (var device : m_Devices) {
            var di = device.getLookup().lookup(DeviceInformation.class);
            if (deviceId == di.getDeviceId()) {
                return device;
            }
        }
        return null;
    }

    protected List<ChannelInfo> getChannelInfosForMeasurementGroup(DeviceInformation deviceInformation,
            int measurementGroupPosition, boolean baseModule) {
        // Only position 3 on the base module reads multifunctional inputs; every other combination
        // reads plain inputs, and the enum name of this choice is the prefix parsed below.
        var input = measurementGroupPosition == 3 && baseModule ? Type.MultiFunctionalInput : Type.Input;

        List<ChannelInfo> channelList = new ArrayList<>();

        IValuesService valuesService = null;
        try {
            valuesService = deviceInformation.getDevice().getService(IValuesService.class);
            // Each type offered for effective current is a candidate channel; sorting first keeps
            // the channel list in enum order.
            Set<Types> types = valuesService.getTypes(Values.I_Effective);
            types.stream().sorted().forEach((type) -> {
                int channelId = getChannelIdForTypes(type, input.name());
                // A result of 0 means the type name did not carry the prefix or a usable number,
                // so such types are dropped.
                if (channelId > 0) {
                    // The third argument is true for ids divisible by four (4, 8, 12), which is
                    // what UMG801InfoDataHolder.getNChannel later filters on.
                    channelList.add(new ChannelInfo(channelId, input, (channelId % 4) == 0));
                }
            });
        } catch (Exception e) {
            Logger.getLogger(UMG801Helper.class.getName()).log(Level.WARNING, e.getMessage(), e);
            // Any failure reading the values, including a null service, is logged and rethrown as
            // IllegalStateException naming the device; the finally block still closes an opened
            // service.
            throw new IllegalStateException(String.format(
                    "The required information for device %s cannot be read, it may not be accessible.",
                    deviceInformation.getDescription()));
        } finally {
            if (valuesService != null) {
                valuesService.closeService();
            }
        }
        return channelList;
    }

    /**
     * Maps the channel's place within a block of four to a phase type: channel 5 gives 5 % 4 = 1
     * and so L1, channel 7 gives L3, while channel 4 or 8 gives remainder 0 and returns null, as
     * does any negative id.
     */
    public static Type getDefaultVoltageReferenceForChannel(int channelId) {
        int channel = (channelId % 4);
        if (channel > 0 && channel < 4) {
            return Type.valueOf(String.format("L%d", channel));
        }
        return null;
    }

    /**
     * Returns null when the device reports no configuration; the service is closed on both the
     * normal and the exception path.
     */
    public static IConfiguration getConfiguration(DeviceInformation masterDevice) {
        var configurationService = masterDevice.getDevice().getService(IConfigurationService.class);
        IConfiguration conf = null;
        try {
            conf = configurationService.getConfiguration();
        } catch (NoConfigurationFoundException e) {
            Logger.getLogger(UMG801Helper.class.getName()).log(Level.WARNING, e.getMessage(), e);
            return conf;
        } finally {
            configurationService.closeService();
        }
        return conf;
    }

    /**
     * Parses the text after the prefix as the channel number, so a type named Input5 with name
     * Input gives 5; an empty remainder gives 0, and a non-numeric one is logged and also gives 0.
     */
    public static int getChannelIdForTypes(Types types, String name) {
        int result = 0;
        if (types.name().contains(name)) {
            var integer = types.name().substring(name.length());
            try {
                result = integer.isEmpty() ? 0 : Integer.parseInt(integer);
            } catch (NumberFormatException ex) {
                Logger.getLogger(UMG801Helper.class.getName()).log(Level.INFO,
                        String.format("Could not read the ChannelNumber from ChannelName %s", name), ex);
            }
        }
        return result;
    }

    /**
     * Converts a channel number within a measurement group to a global channel id using blocks of
     * four per position.
     */
    public static int getChannelId(int measurementGroupPosition, int channelNr, boolean baseModule) {
        int channelId;
        switch (measurementGroupPosition) {
            case 1 -> {
                channelId = channelNr;
            }
            case 2 -> {
                channelId = channelNr + 4;
            }
            case 3 -> {
                // Non-base modules at position 3 use the general formula, e.g. channel 2 gives 4 *
                // 2 + 2 = 10, whereas the base module keeps the plain channel number.
                channelId = baseModule ? channelNr : (4 * (measurementGroupPosition - 1)) + channelNr;
            }
            default -> {
                // Position 4 channel 2 on a non-base module gives 4 * 3 + 2 = 14; on the base
                // module positions outside 1 to 3 yield 0.
                channelId = baseModule ? 0 : (4 * (measurementGroupPosition - 1)) + channelNr;
            }
        }
        return channelId;
    }

    public static boolean isVirtualMeterModul(DeviceInformation device) {
        // Case-insensitive substring test on the display name, so any name containing "virtual
        // meter" in any letter case matches.
        return device.getDisplayName().toUpperCase().contains(VIRTUAL_METER_DISPLAY_NAME.toUpperCase());
    }

    /**
     * Checks the ISystemInfoService asynchron in the background for the current virtual meter state.
     * This execution is EDT save but should mostly be called in another way to get an accurate result.
     * <p>
     * Use deviceInVirtualMeterStateExecution for an EDT not save synchron execution.
     *
     * @param device device of the MeasurementGroup mode or MeasurementGroup device.
     * @return true only if the execution is synchron, there is no error and the device is in virtual meter state
     */
    public static boolean deviceInVirtualMeterState(IDevice device) {
        var di = device.getLookup().lookup(DeviceInformation.class);
        var masterDevice = getMasterForMeasurementGroup(di);
        // On the event dispatch thread the service call is moved to a SwingWorker so the UI is not
        // blocked; its boolean result is discarded and done() only logs a failure, so callers on
        // this thread always get false.
        if (SwingUtilities.isEventDispatchThread()) {
            var swingWorker = new SwingWorker<Boolean, Void>() {
                @Override
                protected Boolean doInBackground() throws Exception {
                    return deviceInVirtualMeterStateExecution(masterDevice);
                }

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (ExecutionException | InterruptedException e) {
                        Logger.getLogger(UMG801Helper.class.getName()).log(Level.WARNING, "deviceInVirtualMeterState execution failed", e);
                    }
                }
            };
            swingWorker.execute();
            return false;
        }
        return deviceInVirtualMeterStateExecution(masterDevice);
    }

    /**
     * EDT not save execution of ISystemInfoService to check for the current virtual meter state.
     *
     * @param device master device of the MeasurementGroup.
     * @return true if SystemInfoItem#VIRTUAL_METER_STATE == "VIRTUAL_METER"
     */
    private static boolean deviceInVirtualMeterStateExecution(IDevice device) {
        var systemInfoService = device.getService(ISystemInfoService.class);
        // A missing service is logged and treated as "not in virtual meter state" rather than
        // raising an error.
        if (systemInfoService == null) {
            Logger.getLogger(UMG801Helper.class.getName()).log(Level.INFO, "ISystemInfoService not found, ONLY OKAY IF IN UNIT Test");
            return false;
        }
        try {
            String virtualMeterState = systemInfoService.getSystemInfoItem(SystemInfoBaseItems.VIRTUAL_METER_STATE.getSystemInfoItem());
            // Comparing from the constant side means a null state reads as false.
            return VIRTUAL_METER_INFO_ITEM.equals(virtualMeterState);
        } catch (IOException e) {
            Logger.getLogger(UMG801Helper.class.getName()).log(Level.INFO, "Could not read virtual meter state from device", e);
            return false;
        } finally {
            systemInfoService.closeService();
        }
    }

    /**
     * True only for a device attached to a parent device whose connection type is not also the
     * parent-and-module kind; any other connection type gives false.
     */
    public static boolean isBaseModuleConfig(IDevice device) {
        IConnectionType childConnectionType = device.getConnectionType();
        if (childConnectionType instanceof IConnectionTypeParentDevice) {
            return !(childConnectionType instanceof IConnectionTypeParentAndModule);
        }
        return false;
    }
}
